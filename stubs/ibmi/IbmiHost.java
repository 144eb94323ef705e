/*
 * Stand-in for an IBM i host, for running the plug-in where no IBM i can be had. It answers jt400
 * on this machine's loopback as the host servers do: the port mapper (port 449), the sign-on
 * server and the remote command server's program call. The programs of a library are the PGM
 * objects of a plain data file; LSTOVR, LSTLIB11, LSTTYP10 and LSTOBJ10 compute their lists from
 * the libraries and objects of that file. Sign-on takes any user and password.
 *
 * Run: java stubs/ibmi/IbmiHost.java stubs/ibmi/ibmi-data.txt
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class IbmiHost {

	static final Charset EBCDIC = Charset.forName("IBM037");
	static final int SIGNON_PORT = 8476;
	static final int COMMAND_PORT = 8475;

	/** LIB lines: name, date, attribute, flag, text. */
	static final List<String[]> libraries = new ArrayList<String[]>();
	/** OBJ lines: library, type, name, date, attribute, source file, text. */
	static final List<String[]> objects = new ArrayList<String[]>();

	interface Handler {
		void serve(Socket socket) throws IOException;
	}

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			String[] fields = line.split("\\|", -1);
			if (fields[0].equals("LIB"))
				libraries.add(Arrays.copyOfRange(fields, 1, 6));
			else if (fields[0].equals("OBJ"))
				objects.add(Arrays.copyOfRange(fields, 1, 8));
		}
		libraries.sort((a, b) -> a[0].compareTo(b[0]));
		objects.sort((a, b) -> (pad(a[2], 10) + pad(a[5], 10)).compareTo(pad(b[2], 10) + pad(b[5], 10)));
		listen(449, IbmiHost::portMapper);
		listen(SIGNON_PORT, IbmiHost::hostServer);
		listen(COMMAND_PORT, IbmiHost::hostServer);
		System.out.println("IBM i stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress());
	}

	static void listen(int port, Handler handler) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					new Thread(() -> {
						try (socket) {
							handler.serve(socket);
						} catch (IOException e) {
							System.out.println("Connection ended: " + e);
						}
					}).start();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
	}

	/** The port mapper: the service name in ASCII, answered with '+' and the service's port. */
	static void portMapper(Socket socket) throws IOException {
		byte[] name = new byte[64];
		int length = socket.getInputStream().read(name);
		String service = new String(name, 0, Math.max(length, 0), "US-ASCII");
		int port = service.equals("as-signon") ? SIGNON_PORT : service.equals("as-rmtcmd") ? COMMAND_PORT : 0;
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeByte(port != 0 ? '+' : '-');
		out.writeInt(port);
		out.flush();
	}

	/** One host server job: requests and replies with the 20-byte header of the host servers. */
	static void hostServer(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		String user = "";
		while (true) {
			byte[] request;
			try {
				request = new byte[in.readInt()];
			} catch (EOFException e) {
				return;
			}
			in.readFully(request, 4, request.length - 4);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream reply = new DataOutputStream(body);
			int replyId;
			switch (u16(request, 18)) {
			case 0x7003: // sign-on server: exchange attributes
				replyId = 0xF003;
				reply.writeInt(0);
				item(reply, 0x1101, new byte[] { 0, 7, 5, 0 }); // V7R5M0
				item(reply, 0x1102, new byte[] { 0, 10 }); // server level
				item(reply, 0x1103, seed()); // server seed
				item(reply, 0x1119, new byte[] { 2 }); // password level
				break;
			case 0x7004: // sign-on server: sign-on information
				replyId = 0xF004;
				reply.writeInt(0);
				item(reply, 0x1114, new byte[] { 0, 0, 0, 37 }); // CCSID 37
				break;
			case 0x7001: // exchange random seeds
				replyId = 0xF001;
				reply.writeInt(0);
				reply.write(seed());
				break;
			case 0x7002: // start server job
				replyId = 0xF002;
				for (int i = 20; i + 16 <= request.length; i++)
					if (u32(request, i) == 16 && u16(request, i + 4) == 0x1104)
						user = text(request, i + 6, 10);
				reply.writeInt(0);
				byte[] job = ("000001/" + user + "/QZRCSRVS").getBytes(EBCDIC);
				reply.writeInt(10 + job.length);
				reply.writeShort(0x111F);
				reply.writeInt(37);
				reply.write(job);
				break;
			case 0x1001: // remote command server: exchange attributes
				replyId = 0x8001;
				reply.writeShort(0);
				reply.writeInt(37);
				reply.write("2924".getBytes(EBCDIC));
				reply.writeInt(1);
				reply.writeShort(5); // data stream level
				break;
			case 0x1003: // remote command server: call program
				replyId = 0x8003;
				callProgram(request, user, reply);
				break;
			default: // requests without a reply, such as the end of a job
				continue;
			}
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(20 + body.size());
			out.writeByte(0);
			out.writeByte(2); // password level, read from the random seeds reply
			out.write(request, 6, 10); // server id, instance and correlation of the request
			out.writeShort(0);
			out.writeShort(replyId);
			body.writeTo(out);
			out.flush();
		}
	}

	static void item(DataOutputStream out, int codePoint, byte[] value) throws IOException {
		out.writeInt(6 + value.length);
		out.writeShort(codePoint);
		out.write(value);
	}

	static byte[] seed() {
		byte[] seed = new byte[8];
		new java.util.Random().nextBytes(seed);
		return seed;
	}

	/**
	 * Calls library/program with the request's parameters and replies with the output and
	 * input-output parameters, or with the escape message when the program is not there.
	 */
	static void callProgram(byte[] request, String user, DataOutputStream reply) throws IOException {
		String program = text(request, 20, 10);
		String library = text(request, 30, 10);
		int count = u16(request, 41);
		byte[][] parms = new byte[count][];
		int[] usage = new int[count];
		for (int i = 0, offset = 43; i < count; i++) {
			int length = u32(request, offset);
			parms[i] = new byte[u32(request, offset + 6)];
			usage[i] = u16(request, offset + 10) % 10;
			System.arraycopy(request, offset + 12, parms[i], 0, Math.min(length - 12, parms[i].length));
			offset += length;
		}
		System.out.println("CALL " + library + "/" + program + " by " + user);
		System.out.flush();

		if (library(library) == null) {
			message(reply, "CPF9810", "Library " + library + " not found.");
			return;
		}
		if (objects(library, "PGM").stream().noneMatch(o -> o[2].equals(program))) {
			message(reply, "CPF9811", "Program " + program + " in library " + library + " not found.");
			return;
		}
		if (program.equals("LSTLIB11")) {
			List<String> records = new ArrayList<String>();
			for (String[] lib : libraries)
				if (lib[0].compareTo(text(parms[0], 0, 10)) > 0)
					records.add(pad(lib[0], 10) + pad(lib[1], 8) + pad(lib[2], 10) + pad(lib[4], 50) + pad(lib[3], 1));
			block(records, parms[1], parms[2]);
		} else if (program.equals("LSTTYP10")) {
			TreeMap<String, String> types = new TreeMap<String, String>();
			for (String[] o : objects(text(parms[0], 0, 10), null))
				if (o[1].compareTo(text(parms[1], 0, 6)) > 0 && (!types.containsKey(o[1]) || types.get(o[1]).compareTo(o[3]) < 0))
					types.put(o[1], o[3]); // the type's newest date
			List<String> records = new ArrayList<String>();
			for (String type : types.keySet())
				records.add(pad(type, 6) + pad(types.get(type), 8));
			block(records, parms[2], parms[3]);
		} else if (program.equals("LSTOBJ10")) {
			String position = pad(text(parms[2], 0, 10), 10) + pad(text(parms[3], 0, 10), 10);
			List<String> records = new ArrayList<String>();
			for (String[] o : objects(text(parms[0], 0, 10), text(parms[1], 0, 6)))
				if ((pad(o[2], 10) + pad(o[5], 10)).compareTo(position) > 0)
					records.add(pad(o[2], 10) + pad(o[3], 8) + pad(o[4], 10) + pad(o[6], 50) + pad(o[5], 10));
			block(records, parms[4], parms[5]);
		}
		reply.writeShort(0);
		reply.writeShort(0);
		for (int i = 0; i < count; i++)
			if (usage[i] == 2 || usage[i] == 3) {
				reply.writeInt(12 + parms[i].length);
				reply.writeShort(0x1103);
				reply.writeInt(parms[i].length);
				reply.writeShort(usage[i]);
				reply.write(parms[i]);
			}
	}

	/**
	 * Fills the output block with as many records as the count parameter asks for, and sets the
	 * count to the number filled, in zoned decimal.
	 */
	static void block(List<String> records, byte[] output, byte[] count) {
		int filled = Math.min(records.size(), Integer.parseInt(text(count, 0, count.length)));
		for (int i = 0; i < filled; i++) {
			byte[] record = records.get(i).getBytes(EBCDIC);
			System.arraycopy(record, 0, output, i * record.length, record.length);
		}
		byte[] zoned = String.format("%0" + count.length + "d", filled).getBytes(EBCDIC);
		System.arraycopy(zoned, 0, count, 0, count.length);
	}

	/** A failed call: return code 0x0500 and one escape message. */
	static void message(DataOutputStream reply, String id, String text) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream message = new DataOutputStream(buffer);
		message.writeInt(37); // text CCSID
		message.writeInt(37); // substitution data CCSID
		message.writeShort(40); // severity
		for (String field : new String[] { "15", id, "QCPFMSG", "QSYS", text, "", "" }) {
			byte[] bytes = field.getBytes(EBCDIC);
			message.writeInt(bytes.length);
			message.write(bytes);
		}
		reply.writeShort(0x0500);
		reply.writeShort(1);
		reply.writeInt(6 + buffer.size());
		reply.writeShort(0x1106);
		buffer.writeTo(reply);
		System.out.println(id + " " + text);
	}

	static String[] library(String name) {
		return libraries.stream().filter(l -> l[0].equals(name)).findFirst().orElse(null);
	}

	/** The objects of a library, of one type or of all when type is null, by name and source file. */
	static List<String[]> objects(String library, String type) {
		List<String[]> result = new ArrayList<String[]>();
		for (String[] o : objects)
			if (o[0].equals(library) && (type == null || o[1].equals(type)))
				result.add(o);
		return result;
	}

	static String pad(String value, int width) {
		return String.format("%-" + width + "." + width + "s", value);
	}

	static String text(byte[] data, int offset, int length) {
		return new String(data, offset, length, EBCDIC).replace('\0', ' ').trim();
	}

	static int u16(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}

	static int u32(byte[] data, int offset) {
		return (u16(data, offset) << 16) | u16(data, offset + 2);
	}
}
