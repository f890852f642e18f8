package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.gocom.AppHost;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.zx.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressBooksActivityTest {

	private static StubServer sServer;
	private AppHost mHost;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = AppHost.startServer(AppHost.IM_PORT);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		sServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		mHost = new AppHost();
		mHost.signIn(sServer, "lisi");
	}

	@After
	public void tearDown() {
		mHost.close();
	}

	/** The address-book tab's screen, inside its activity group in the main screen. */
	private AddressBooksActivity openAddressBooks() {
		mHost.tab(mHost.start(MainActivity.class, null), "addressbooks");
		return (AddressBooksActivity) AddressBooksNewActivity.group.getLocalActivityManager().getCurrentActivity();
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			names.add(item instanceof Departmember ? ((Departmember) item).getName() : String.valueOf(item));
		}
		return names;
	}

	/** Taps the row that shows name, once the list shows it. */
	private void tap(final ListView lv, final String name) throws Exception {
		mHost.waitFor(() -> names(lv).contains(name));
		int pos = names(lv).indexOf(name);
		lv.performItemClick(null, pos, pos);
		mHost.follow();
	}

	private <T extends Activity> T open(Activity from, int viewId, Class<T> cls) throws Exception {
		from.findViewById(viewId).performClick();
		mHost.waitFor(() -> mHost.find(cls) != null);
		return mHost.find(cls);
	}

	@Test
	public void browseOrgTreeToDepartmentMembers() throws Exception {
		OrgActivity org = open(openAddressBooks(), R.id.text_addressbooks_online, OrgActivity.class);
		ListView lv = (ListView) org.findViewById(R.id.lv);
		tap(lv, "办公室");
		tap(lv, "信息科");
		mHost.waitFor(() -> names(lv).contains("王五"));
		assertEquals("[王五, 赵六]", names(lv).toString());
		org.onBackPressed();
		mHost.waitFor(() -> names(lv).contains("张三"));
		assertEquals("[信息科, 张三, 李四]", names(lv).toString());
	}

	@Test
	public void searchOrganisationByName() throws Exception {
		OrgActivity org = open(openAddressBooks(), R.id.text_addressbooks_online, OrgActivity.class);
		((EditText) org.findViewById(R.id.etSearch)).setText("王");
		SearchActivity search = open(org, R.id.btnSearch, SearchActivity.class);
		ListView lv = (ListView) search.findViewById(R.id.lv);
		assertEquals("[王五]", names(lv).toString());
		((EditText) search.findViewById(R.id.etSearch)).setText("赵");
		search.findViewById(R.id.btnSearch).performClick();
		mHost.waitFor(() -> names(lv).contains("赵六"));
		((EditText) search.findViewById(R.id.etSearch)).setText("钱七");
		search.findViewById(R.id.btnSearch).performClick();
		mHost.waitFor(() -> search.findViewById(R.id.tv_noResult).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lv.getVisibility());
	}
}
