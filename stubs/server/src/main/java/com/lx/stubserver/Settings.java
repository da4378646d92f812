/*
 * Stand-in for the app's backend: a small working in-memory server (see StubServer).
 * Settings: the version check (the latest app version: versionCode, versionName, remark, url),
 * the APK of that version (kept as a stored file and served where its url points), and the
 * members' feedback.
 */
package com.lx.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Settings implements Area {

	/** The longest feedback FeedbackActivity lets through. */
	private static final int FEEDBACK_MAX = 500;

	private Store store;

	@Override
	public void install(StubServer server) {
		store = server.store();
		server.route("/lx/appVersionAction!checkVersion.do", this::versionCheck); // VERSION_CHECK
		server.route("/lx/appMemberAction!feedback.do", this::feedback); // FEEDBACK
		Rec version = store.value("version");
		if (version != null) {
			publish(store, version, apk(version));
		}
	}

	/** Feedback: "feedbackId", "memberId" (who sent it), "content", "createDate". */
	public static Table feedbacks(Store store) {
		return store.table("feedback", "feedbackId");
	}

	/**
	 * Makes the version the latest one the version check offers. The server keeps the APK as a
	 * stored file; the version's url becomes the address that file is served at, on the base
	 * address (up to "/lx") the url named.
	 */
	public static void publish(Store store, Rec version, byte[] apk) {
		String path = store.saveUpload(new Request.Upload("lx.apk", "application/vnd.android.package-archive", apk));
		String url = version.str("url");
		version.set("url", url.substring(0, url.indexOf("/lx/") + "/lx".length()) + path);
		store.setValue("version", version);
	}

	private Object versionCheck(Request req) {
		return Reply.ok().with("version", Views.plain(store.value("version")));
	}

	/**
	 * account, access_token, content -> 2 unknown account or content blank or longer than 500,
	 * 88 token not valid, 1 the feedback is stored.
	 */
	private Object feedback(Request req) {
		if (store.memberByAccount(req.param("account")) == null) {
			return Reply.status(2);
		}
		Rec m = store.authorized(req);
		if (m == null) {
			return Reply.status(88);
		}
		if (req.blank("content") || req.param("content").length() > FEEDBACK_MAX) {
			return Reply.status(2);
		}
		feedbacks(store).insert(new Rec().set("memberId", m.get("memberId")).set("content", req.param("content"))
				.set("createDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
		return Reply.ok();
	}

	/** A placeholder APK (a zip, as an APK is) for the version: one text entry naming it. */
	private static byte[] apk(Rec version) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("Stand-in APK, version " + version.str("versionName") + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}
}
