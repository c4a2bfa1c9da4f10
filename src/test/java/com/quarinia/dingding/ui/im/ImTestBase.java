package com.quarinia.dingding.ui.im;

import static com.quarinia.dingding.AppRun.newProcess;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An IM test: the other user or sender it connects is closed after it, with the app's IM state. */
@RunWith(RobolectricTestRunner.class)
public abstract class ImTestBase {
	Peer peer;
	XMPPConnection sender;

	@After
	public void tearDown() throws Exception {
		if (peer != null)
			peer.close();
		if (sender != null)
			sender.disconnect();
		newProcess();
	}
}
