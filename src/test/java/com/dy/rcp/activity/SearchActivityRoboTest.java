/*
 * Exercises the search screen: setUp builds a new SearchActivity before each test and keeps it and
 * its result list in fields. search() types a word, taps the go icon and waits for the count label
 * to show the expected total, and rows() turns the adapter count into the number of result rows.
 * One test cuts the network by pointing the JVM's default ProxySelector at a local socket that
 * closes every connection, then puts the old selector back in a finally block so the retry and any
 * later test reach the servers again.
 */
package com.dy.rcp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.testing.Robo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search: a chip, a typed word with two pages, a word with no result, offline and back, opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityRoboTest {

	@After
	public void endApp() throws Exception {
		Robo.endApp();
	}

	/**
	 * Rebuilt by setUp before every test, so no screen state carries from one test to the next.
	 */
	private SearchActivity aty;
	private ListView list;


	@Before
	public void setUp() {
		Robo.servers();
		// setup() runs create, start and resume, so the screen's first requests, such as the
		// suggested words, begin here.
		aty = Robolectric.buildActivity(SearchActivity.class).setup().get();
		list = (ListView) aty.findViewById(R.id.search_list);
	}

	/**
	 * The waits compare this label as a string, for example "20", not as a number.
	 */
	private String count() {
		return ((TextView) aty.findViewById(R.id.search_count)).getText().toString();
	}

	/** Courses shown: the list's rows less the pull-to-refresh header and a load-more footer. */
	private int rows() {
		// Example: after the first page of 10 results with a load-more footer the adapter reports
		// 12, giving 12 - 1 - 1 = 10.
		return list.getAdapter().getCount() - 1 - list.getFooterViewsCount();
	}

	/**
	 * Waits on the count label only; callers then read rows() on the basis that the list is filled
	 * by the time the count is shown.
	 */
	private void search(String word, final String total) {
		((EditText) aty.findViewById(R.id.search_edit)).setText(word);
		aty.findViewById(R.id.search_icon_go).performClick();
		waitCount(total);
	}

	private void waitCount(final String total) {
		// Polls the count until it equals total, failing the test if that does not happen within
		// the limit 5000.
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count().equals(total);
			}
		}, 5000));
	}

	@Test
	public void chipsWordsPagesAndNoResult() {
		// The flow layout holds one view per suggested word; 15 are expected, and tapping child 2
		// searches its word, which gives 5 results.
		ViewGroup chips = (ViewGroup) aty.findViewById(R.id.search_flowlayout);
		assertEquals(15, chips.getChildCount());
		chips.getChildAt(2).performClick();
		waitCount("5");
		assertEquals(5, rows());

		search("高等", "20");
		assertEquals(10, rows());
		// The last adapter position is the load-more footer; clicking that inflated view asks for
		// the second page.
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		// 20 rows means the second page of 10 was added after the first rather than replacing it.
		assertTrue(Robo.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows() == 20;
			}
		}, 5000));
		// With all 20 of the total loaded the footer is removed, so rows() no longer subtracts
		// anything for it.
		assertEquals(0, list.getFooterViewsCount());

		// The word reaches the server whole: its "+" is not read as a space.
		search("C++程序设计", "0");
		// A search with no result hides the list instead of showing it empty.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void offlineKeepsTheListAndTheRetryLoads() throws IOException {
		search("数学", "5");
		// Port 0 takes any free port on the loopback address, with a backlog of 50; the thread
		// below accepts and closes each connection, so requests fail quickly instead of waiting
		// for a timeout.
		final ServerSocket dead = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread() {
			public void run() {
				while (true) {
					try {
						// Once dead is closed in the finally block, accept throws and the thread
						// returns.
						dead.accept().close();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		// A daemon thread cannot keep the JVM alive if it is still running at the end.
		t.setDaemon(true);
		t.start();
		// Kept so the finally block can restore it; left replaced, it would break every later
		// request in the JVM.
		ProxySelector online = ProxySelector.getDefault();
		final View noInternet = aty.findViewById(R.id.activity_class_search_no_internet);
		try {
			// Every request now goes to a gateway that hangs up at once.
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					// Every URI, loopback included, gets the same HTTP proxy; connectFailed below
					// does nothing.
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP, dead.getLocalSocketAddress()));
				}

				public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
				}
			});
			((EditText) aty.findViewById(R.id.search_edit)).setText("高等");
			aty.findViewById(R.id.search_icon_go).performClick();
			assertTrue(Robo.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return noInternet.getVisibility() == View.VISIBLE;
				}
			}, 5000));
			// The failed search keeps the earlier 5 results on screen and only adds the
			// no-internet view.
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(5, rows());
		} finally {
			// The normal selector returns before the retry below, which has to reach the server.
			ProxySelector.setDefault(online);
			dead.close();
		}
		// Tapping the no-internet view repeats the last word, which now loads its 20 results and
		// hides the view.
		noInternet.performClick();
		waitCount("20");
		assertEquals(View.GONE, noInternet.getVisibility());

		// Row 1 is a course: course detail, and the search closes.
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(aty).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		// The search screen finishes as it opens the course.
		assertTrue(aty.isFinishing());
	}

	@Test
	public void aQuestionBankOpensTheBankDetail() {
		// Position 1 is the first of the 2 results; its intent carries the bank id 35 for the
		// detail screen.
		search("题库", "2");
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(aty).getNextStartedActivity();
		assertEquals(QuestionPoolDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(35, next.getIntExtra("id", 0));
	}
}
