/*
 * Stand-in for the vendor's native OCR engine behind com.hp.phone.answer.orc.ORCJNI (its .so and
 * recognition data cannot be had). recoTextAndFormula hands the grey image to the tesseract
 * command (Debian packages tesseract-ocr, tesseract-ocr-chi-sim) and returns its text the way the
 * caller reads the native result: UTF-16 (big-endian) bytes in out, their count in outLen[0] and a
 * result above 0. Where nothing is recognised, or tesseract cannot be run, it returns 0, which the
 * caller treats as failure. dataDir (the vendor engine's data) is not used: tesseract has its own.
 */
package com.hp.phone.answer.orc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ORCJNI {

	public static int recoTextAndFormula(int width, int height, byte[] gray8, String dataDir,
			byte[] out, int[] outLen) {
		outLen[0] = 0;
		File image = null;
		try {
			image = File.createTempFile("orc", ".pgm");
			writePgm(image, width, height, gray8);
			String text = runTesseract(image).trim();
			if (text.length() == 0) {
				return 0;
			}
			byte[] bytes = text.getBytes(StandardCharsets.UTF_16BE);
			int n = Math.min(bytes.length, out.length) & ~1;
			System.arraycopy(bytes, 0, out, 0, n);
			outLen[0] = n;
			return n;
		} catch (IOException e) {
			return 0;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return 0;
		} finally {
			if (image != null) {
				image.delete();
			}
		}
	}

	/** Binary PGM (P5): one luminance byte per pixel, row by row. */
	private static void writePgm(File file, int width, int height, byte[] gray8) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(("P5\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII));
			os.write(gray8, 0, width * height);
		} finally {
			os.close();
		}
	}

	private static String runTesseract(File image) throws IOException, InterruptedException {
		Process p = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout", "-l", "chi_sim+eng").start();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				text.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// tesseract's few progress lines on stderr are left unread; they fit in the pipe.
		int exit = p.waitFor();
		p.getErrorStream().close();
		if (exit != 0) {
			return "";
		}
		return new String(text.toByteArray(), StandardCharsets.UTF_8);
	}
}
