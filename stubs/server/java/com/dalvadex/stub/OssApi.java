// Stand-in for the app's backend: the Aliyun OSS calls of the Android SDK 2.9.5. The SDK puts the bucket in
// the URL only for *.aliyuncs.com hosts; an IP endpoint needs an "ip with header" setting the app doesn't
// make (a null Host header otherwise). So oss_host_id is http://oss.stub.example, which the SDK treats as
// a custom domain (CNAME): http://oss.stub.example/<key>, no bucket anywhere, hence one namespace for both
// buckets. It reaches this server through the JVM's http proxy setting (http.proxyHost=127.0.0.1,
// http.proxyPort=18080), like the other fixed hosts. Objects live in a temp folder; signatures are ignored. PUT/GET (Range -> 206)/HEAD/DELETE of objects, and the multipart calls of a resumable upload:
// POST ?uploads, PUT ?partNumber&uploadId, GET ?uploadId (list parts), POST ?uploadId (complete),
// DELETE ?uploadId (abort).
package com.dalvadex.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OssApi {
	private final File dir;

	public static final String HOST = "oss.stub.example";

	OssApi() {
		try {
			dir = Files.createTempDirectory("stub-oss").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		dir.deleteOnExit();
	}

	boolean accepts(HttpExchange ex) {
		String h = ex.getRequestURI().getHost();
		if (h == null) h = ex.getRequestHeaders().getFirst("Host");
		return h != null && h.startsWith(HOST);
	}

	/** The stored file of an object (for tests that check an upload). */
	public File file(String key) {
		try {
			return new File(dir, "objects/" + URLEncoder.encode(key, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized void clear() {
		delete(new File(dir, "objects"));
		delete(new File(dir, "uploads"));
	}

	private static void delete(File f) {
		File[] kids = f.listFiles();
		if (kids != null) for (File k : kids) delete(k);
		f.delete();
	}

	void serve(HttpExchange ex) throws IOException {
		String key = ex.getRequestURI().getPath().substring(1), bucket = "";
		String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
		String uploadId = q(query, "uploadId"), partNumber = q(query, "partNumber");
		String m = ex.getRequestMethod();
		String rid = UUID.randomUUID().toString();
		ex.setAttribute("rid", rid);
		header(ex, "x-oss-request-id", rid);
		File obj = file(key);
		if ("POST".equals(m) && (query.equals("uploads") || query.startsWith("uploads&") || query.contains("&uploads"))) {
			String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			new File(dir, "uploads/" + id).mkdirs();
			xml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
					+ "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
			return;
		}
		if (uploadId != null) {
			File up = new File(dir, "uploads/" + uploadId);
			if (!up.isDirectory()) {
				error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
				return;
			}
			if ("PUT".equals(m) && partNumber != null) {
				File part = new File(up, partNumber);
				// Any part size is accepted here, whereas OSS refuses to complete an upload whose
				// parts other than the last are under 100 KB.
				Files.copy(ex.getRequestBody(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
				header(ex, "ETag", etag(part));
				ex.sendResponseHeaders(200, -1);
			} else if ("GET".equals(m)) {
				StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
						+ "</Key><UploadId>" + uploadId + "</UploadId><PartNumberMarker>0</PartNumberMarker>");
				int[] nums = partNumbers(up);
				// All stored parts are listed at once with IsTruncated false; the max-parts and
				// part-number-marker query parameters that OSS honours are ignored.
				sb.append("<NextPartNumberMarker>").append(nums.length == 0 ? 0 : nums[nums.length - 1])
						.append("</NextPartNumberMarker><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
				for (int n : nums) {
					File part = new File(up, String.valueOf(n));
					sb.append("<Part><PartNumber>").append(n).append("</PartNumber><LastModified>").append(iso(part.lastModified()))
							.append("</LastModified><ETag>").append(etag(part)).append("</ETag><Size>").append(part.length()).append("</Size></Part>");
				}
				xml(ex, 200, sb.append("</ListPartsResult>").toString());
			} else if ("POST".equals(m)) {
				// The body lists the parts in order: <Part><PartNumber>n</PartNumber><ETag>..</ETag></Part>
				String body = new String(Req.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				obj.getParentFile().mkdirs();
				File tmp = new File(up, "assembled");
				try (OutputStream o = Files.newOutputStream(tmp.toPath())) {
					// Only the part numbers are read from the body; the ETags it lists are never
					// compared with the stored parts, where OSS answers InvalidPart on a mismatch.
					Matcher mt = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>").matcher(body);
					while (mt.find()) {
						File part = new File(up, mt.group(1));
						if (!part.isFile()) {
							error(ex, 400, "InvalidPart", "Part " + mt.group(1) + " was not uploaded.");
							return;
						}
						Files.copy(part.toPath(), o);
					}
				}
				Files.move(tmp.toPath(), obj.toPath(), StandardCopyOption.REPLACE_EXISTING);
				delete(up);
				// The ETag here is the MD5 of the whole assembled object, while OSS gives a
				// multipart object an ETag that is not its content MD5.
				xml(ex, 200, "<CompleteMultipartUploadResult><Location>" + "http://" + HOST + "/" + esc(key)
						+ "</Location><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key) + "</Key><ETag>" + etag(obj)
						+ "</ETag></CompleteMultipartUploadResult>");
			} else if ("DELETE".equals(m)) {
				delete(up);
				ex.sendResponseHeaders(204, -1);
			} else error(ex, 405, "MethodNotAllowed", m);
			return;
		}
		switch (m) {
			case "PUT":
				obj.getParentFile().mkdirs();
				// The body is stored as is: a Content-MD5 header is not verified, and the upload's
				// Content-Type and x-oss-meta-* headers are not kept, unlike OSS.
				Files.copy(ex.getRequestBody(), obj.toPath(), StandardCopyOption.REPLACE_EXISTING);
				header(ex, "ETag", etag(obj));
				ex.sendResponseHeaders(200, -1);
				return;
			case "DELETE":
				obj.delete();
				ex.sendResponseHeaders(204, -1);
				return;
			case "GET":
			case "HEAD":
				if (!obj.isFile()) {
					error(ex, 404, "NoSuchKey", "The specified key does not exist.");
					return;
				}
				long total = obj.length(), start = 0, end = total - 1;
				Matcher r = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
				boolean ranged = r.find() && (!r.group(1).isEmpty() || !r.group(2).isEmpty());
				if (ranged) {
					if (r.group(1).isEmpty()) start = Math.max(0, total - Long.parseLong(r.group(2)));
					else {
						start = Long.parseLong(r.group(1));
						if (!r.group(2).isEmpty()) end = Math.min(end, Long.parseLong(r.group(2)));
					}
					if (start >= total) {
						header(ex, "Content-Range", "bytes */" + total);
						error(ex, 416, "InvalidRange", "The requested range cannot be satisfied.");
						return;
					}
					header(ex, "Content-Range", "bytes " + start + "-" + end + "/" + total);
				}
				// The type is guessed from the key's name on each read rather than taken from the
				// Content-Type the object was put with, as OSS returns it; a key ending in .jpg,
				// for example, gets image/jpeg.
				String type = URLConnection.guessContentTypeFromName(key);
				header(ex, "Content-Type", type == null ? "application/octet-stream" : type);
				header(ex, "ETag", etag(obj));
				header(ex, "Accept-Ranges", "bytes");
				SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
				f.setTimeZone(TimeZone.getTimeZone("GMT"));
				header(ex, "Last-Modified", f.format(new Date(obj.lastModified())));
				long len = end - start + 1;
				if ("HEAD".equals(m)) {
					header(ex, "Content-Length", String.valueOf(len));
					ex.sendResponseHeaders(200, -1);
					return;
				}
				ex.sendResponseHeaders(ranged ? 206 : 200, len == 0 ? -1 : len);
				try (RandomAccessFile in = new RandomAccessFile(obj, "r"); OutputStream o = ex.getResponseBody()) {
					in.seek(start);
					byte[] buf = new byte[8192];
					for (long left = len; left > 0; ) {
						int n = in.read(buf, 0, (int) Math.min(buf.length, left));
						if (n < 0) break;
						o.write(buf, 0, n);
						left -= n;
					}
				}
				return;
			default:
				error(ex, 405, "MethodNotAllowed", m);
		}
	}

	private static Object unsafe;
	private static long mapOffset = -1;

	/**
	 * Sets a response header under the exact name given. The SDK reads "Content-Type", "Content-Length",
	 * "ETag", "x-oss-request-id" by exact name, but com.sun.net.httpserver's Headers rewrites every name
	 * as "Content-type", "Etag"... So the name goes straight into Headers' backing map (its package-private
	 * field "map", reached through sun.misc.Unsafe since the module doesn't open it).
	 */
	static synchronized void header(HttpExchange ex, String name, String value) {
		try {
			if (mapOffset < 0) {
				Class<?> uc = Class.forName("sun.misc.Unsafe");
				java.lang.reflect.Field f = uc.getDeclaredField("theUnsafe");
				f.setAccessible(true);
				unsafe = f.get(null);
				mapOffset = (Long) uc.getMethod("objectFieldOffset", java.lang.reflect.Field.class)
						.invoke(unsafe, com.sun.net.httpserver.Headers.class.getDeclaredField("map"));
			}
			@SuppressWarnings("unchecked")
			java.util.Map<String, java.util.List<String>> map = (java.util.Map<String, java.util.List<String>>)
					unsafe.getClass().getMethod("getObject", Object.class, long.class).invoke(unsafe, ex.getResponseHeaders(), mapOffset);
			ex.getResponseHeaders().remove(name);
			map.put(name, new java.util.ArrayList<>(java.util.Collections.singletonList(value)));
		} catch (ReflectiveOperationException | RuntimeException e) {
			ex.getResponseHeaders().set(name, value);
		}
	}

	private static String q(String query, String name) {
		for (String p : query.split("&")) {
			int i = p.indexOf('=');
			if ((i < 0 ? p : p.substring(0, i)).equals(name)) return i < 0 ? "" : p.substring(i + 1);
		}
		return null;
	}

	private static int[] partNumbers(File up) {
		String[] names = up.list();
		return names == null ? new int[0] : Arrays.stream(names).filter(n -> n.matches("\\d+")).mapToInt(Integer::parseInt).sorted().toArray();
	}

	private static String etag(File f) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
			StringBuilder sb = new StringBuilder("\"");
			for (byte b : md.digest()) sb.append(String.format("%02X", b));
			return sb.append('"').toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String iso(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(t));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void xml(HttpExchange ex, int status, String body) throws IOException {
		Router.send(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
	}

	private static void error(HttpExchange ex, int status, String code, String msg) throws IOException {
		xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + esc(msg) + "</Message><RequestId>"
				+ ex.getAttribute("rid") + "</RequestId><HostId>127.0.0.1</HostId></Error>");
	}
}
