/*
 * Instrumentation tests that open the message store from ImsActivity: one uses a script path that
 * does not exist and prints the exception instead of failing, and one copies the created database
 * file to the external cache.
 */
package com.dy.imsa.srv;

import android.annotation.SuppressLint;
import android.test.ActivityInstrumentationTestCase2;

import com.dy.imsa.ImsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cny.jwf.util.Utils;

public class ImDbITest extends ActivityInstrumentationTestCase2<ImsActivity> {

	public ImDbITest() {
		super(ImsActivity.class);
	}

	public void testErr() {
		try {
			@SuppressWarnings("unused")
			ImDbI db = ImDbI.loadDb(getActivity(), "sdfsf");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SdCardPath")
	public void testCopy() throws IOException {
		// Opens the store in this app's own folder first.
		ImDbI.free();
		// Loading and then freeing leaves the database file created and closed before it is
		// copied.
		ImDbI.loadDb_(getActivity());
		ImDbI.free();
		
		FileInputStream fis = new FileInputStream(
				getActivity().getDatabasePath("_iml_dy_.dbf"));
		
		File ww = new File(getActivity().getExternalCacheDir(), "ww.dbf");
		FileOutputStream fos = new FileOutputStream(ww);
		Utils.copy(fos, fis);
		fis.close();
		fos.close();
	
		System.err.println(ww.getCanonicalPath());
	}
}
