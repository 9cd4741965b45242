package kr.co.norsanex;

/**
 * 저장된 인증 정보의 복호화. 그 방식은 코드에서 감추어져 있어 여기서는 복호화하지 않고
 * 저장된 그대로 돌려준다.
 */
public class EDchang {

	public String Decodeing(String str) {
		return str;
	}
}
