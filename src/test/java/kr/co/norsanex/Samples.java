package kr.co.norsanex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/** Sample APKs, pattern tables and installed packages, as a device and the pattern server would give them. */
public class Samples {

	/**
	 * A zip with a signature file (optional), an AndroidManifest.xml entry (text stored as UTF-16LE,
	 * as binary XML holds its strings) and dex entries.
	 */
	public static File apk(File dir, String name, String manifestText, int dexCount, String... signatureFile) throws Exception {
		File file = new File(dir, name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			if (signatureFile.length > 0) {
				zip.putNextEntry(new ZipEntry("META-INF/CERT.RSA"));
				zip.write(signatureFile[0].getBytes(StandardCharsets.UTF_8));
			}
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(manifestText.getBytes(StandardCharsets.UTF_16LE));
			for (int i = 0; i < dexCount; i++) {
				// ZipOutputStream refuses duplicate names: the later ones are renamed below
				zip.putNextEntry(new ZipEntry(i == 0 ? "classes.dex" : "classes.de" + i));
				zip.write(("dex " + i + " " + name).getBytes(StandardCharsets.UTF_8));
			}
		}
		byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
		String text = new String(bytes, StandardCharsets.ISO_8859_1);
		for (int i = 1; i < dexCount; i++) {
			text = text.replace("classes.de" + i, "classes.dex");
		}
		java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	/** The app's pattern key (CheckRealVirus builds it from its native characters). */
	static Cipher cipher(int mode) throws Exception {
		CheckRealVirus virus = new CheckRealVirus();
		String key = "";
		for (String part : new String[] { "data2", "data4", "data3", "data1", "data5" }) {
			Method m = CheckRealVirus.class.getDeclaredMethod(part);
			m.setAccessible(true);
			key += m.invoke(virus);
		}
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Hex.decodeHex(key.toCharArray()), "DESede"));
		return cipher;
	}

	static String encrypt(String text) throws Exception {
		return new String(Hex.encodeHex(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF8"))));
	}

	/** A section-1 (or 3) signature entry for the file: key and name encrypted as the pattern server sends them. */
	public static PattenVo signature(File file, String virusName, int section) throws Exception {
		PattenVo vo = new PattenVo();
		vo.setVirusSection(section);
		vo.setPatten(encrypt(CheckRealVirus.RtnFileMd5Enc(file.getPath())));
		vo.setName(encrypt(virusName));
		return vo;
	}

	/** A section-2 heuristic entry matching the text in AndroidManifest.xml, or a section-5 whitelist entry. */
	public static PattenVo pattern(int section, int id, String text) {
		PattenVo vo = new PattenVo();
		vo.setVirusSection(section);
		vo.setId(id);
		vo.setPatten(section == 2 ? Hex.encodeHexString(text.getBytes(StandardCharsets.UTF_16LE)) : text);
		return vo;
	}

	/** Writes norsanex, norsanex2 and norsanex3 into the app's files directory. */
	public static void patterns(Context context, ArrayList<PattenVo> all) throws Exception {
		Hashtable<String, PattenVo> signatures = new Hashtable<String, PattenVo>();
		ArrayList<PattenVo> heuristics = new ArrayList<PattenVo>();
		ArrayList<PattenVo> white = new ArrayList<PattenVo>();
		for (PattenVo vo : all) {
			if (vo.getVirusSection() == 2) heuristics.add(vo);
			else if (vo.getVirusSection() == 5) white.add(vo);
			else signatures.put(vo.getPatten(), vo);
		}
		write(context, "norsanex", signatures);
		write(context, "norsanex2", heuristics);
		write(context, "norsanex3", white);
	}

	static void write(Context context, String name, Object table) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, 0))) {
			out.writeObject(table);
		}
	}

	/** Installs a non-system package whose APK is the given file, as a device reports it. */
	public static void install(Context context, String packageName, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.processName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the condition holds (background work posts its results there). */
	public static void idleUntil(Callable<Boolean> condition, long seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many of this process's open file descriptors point into the folder. */
	public static long openDescriptors(File dir) throws Exception {
		try (java.util.stream.Stream<java.nio.file.Path> fds = java.nio.file.Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return java.nio.file.Files.readSymbolicLink(fd).startsWith(dir.toPath());
				} catch (Exception gone) {
					return false;
				}
			}).count();
		}
	}

	/** Lets the background tasks started so far end, then runs what they posted. */
	public static void settle() throws Exception {
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		idleUntil(done::get, 60);
	}
}
