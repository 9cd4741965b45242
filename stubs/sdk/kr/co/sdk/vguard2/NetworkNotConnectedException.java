/* Stand-in for an exception of the maker's SDK (see VGuardManager). */
package kr.co.sdk.vguard2;

public class NetworkNotConnectedException extends Exception {
}
