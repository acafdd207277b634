/*
 * Checks that downloading a url the test server has no file for throws MyConnErrorException, whose
 * message begins with the whole url, query included. It also checks that exactly one error log is
 * posted, ending with that message and a newline.
 */
package cn.com.landeto.paituo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.com.landeto.paituo.AppTest;

public class MyConnErrorExceptionTest extends AppTest {
	@Test
	public void aFailedDownloadPostsItsWholeMessageAsTheErrorLog() throws Exception {
		String url = "http://photos.example/uchome/attachment/none.jpg?w=1&h=2";
		MyConnErrorException e = assertThrows(MyConnErrorException.class,
				() -> new HttpDownloader().download(url, ""));
		assertEquals(1, server.store.logs.size());
		assertTrue(server.store.logs.get(0).endsWith(e.getMessage() + "\n"));
		assertTrue(e.getMessage().startsWith(url));
	}
}
