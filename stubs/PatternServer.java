/*
 * Stand-in for the pattern and version server, which can't be had here. One InfoVo is read per
 * connection and one InfoVo is answered. Section 99 asks the version: the answer carries this
 * server's pattern version. Any other request asks for patterns: a client whose version is not
 * older gets 1 (latest); otherwise its maintenance expiry date (day, yyyyMMdd) is checked against
 * today and a past date gets 2 (expired). Pattern delivery is not provided.
 *
 * Run with the app's compiled classes: java -cp target/classes stubs/PatternServer.java [port] [version]
 */
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.norsanex.InfoVo;

public class PatternServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		try (ServerSocket server = new ServerSocket(port)) {
			System.out.println("pattern server listening on port " + port + ", pattern version " + version);
			while (true) {
				try (Socket socket = server.accept()) {
					ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
					ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
					InfoVo request = (InfoVo) in.readObject();
					InfoVo answer = new InfoVo();
					if (request.getSection() == 99) {
						answer.setVersion(version);
					} else {
						answer.setVersion(request.getVersion());
						int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
						if (request.getVersion() >= version) {
							answer.setReturnValue(1);
						} else if (request.getDay() < today) {
							answer.setReturnValue(2);
						} else {
							System.out.println("pattern delivery is not provided by this stand-in");
							continue;
						}
					}
					System.out.println("section " + request.getSection() + ", version " + request.getVersion()
							+ " -> version " + answer.getVersion() + ", returnValue " + answer.getReturnValue());
					out.writeObject(answer);
					out.flush();
				} catch (Exception e) {
					System.out.println("connection failed: " + e);
				}
			}
		}
	}
}
