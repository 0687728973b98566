package ru.raltenor;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import bankstub.BankServer;
import bankstub.PrivateNewsApi;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ux.ib.news.NewsActivity;
import ru.raltenor.ux.ib.news.NewsDetailsActivity;
import ru.raltenor.ux.ib.news.NewsType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The client's own news from the menu, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class PrivateNewsTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("bank.server");
        server.stop();
    }

    private static String newsCount(Activity activity) {
        try (Cursor ticket = activity.getContentResolver().query(RaltenorContract.Ticket.URI_CONTENT, null, null, null, null)) {
            ticket.moveToFirst();
            return ticket.getString(ticket.getColumnIndexOrThrow(RaltenorContract.TicketColumns.NEWS_COUNT));
        }
    }

    @Test
    public void menuNewsFilteredByDateOpenedAndMarkedRead() {
        AppHost host = new AppHost();
        Activity menu = host.login("ivanov", "secret1");
        assertEquals("2", newsCount(menu));
        host.click(menu.getString(R.string.novosti));
        Activity news = host.settle();
        assertEquals(NewsActivity.class, news.getClass());
        ListView list = news.findViewById(R.id.vl_news);
        assertEquals(3, list.getAdapter().getCount());

        ((Spinner) news.findViewById(R.id.sp_newsType)).setSelection(3);
        Activity dates = host.settle();
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.yy");
        ((TextView) dates.findViewById(R.id.et_s)).setText(LocalDate.now().minusDays(7).format(day));
        ((TextView) dates.findViewById(R.id.et_po)).setText(LocalDate.now().format(day));
        host.click(R.id.btn1);
        shadowOf(news).receiveResult(dates.getIntent(), Activity.RESULT_OK, shadowOf(dates).getResultIntent());
        host.settle();
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Activity details = host.settle();
        assertEquals(NewsDetailsActivity.class, details.getClass());
        // the details page through the list as filtered, not the type the list was opened with
        assertEquals(NewsType.DATE, ((NewsDetailsActivity) details).params.newsType);
        List<Map<String, Object>> served = server.data().part(PrivateNewsApi.Data.class, null).of("ivanov");
        assertTrue(AppHost.texts(details).contains(served.get(0).get("title")));
        // the news names ivanov's card not yet received
        assertTrue(AppHost.texts(details).toString(), String.join("\n", AppHost.texts(details)).contains("Visa Classic *8805"));
        assertNotNull(served.get(0).get("readTime"));
        assertEquals("1", newsCount(details));
    }
}
