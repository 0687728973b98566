package ru.raltenor;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import bankstub.BankData;
import bankstub.BankServer;
import bankstub.Json;
import bankstub.NewsApi;
import ru.raltenor.ux.ib.news.NewsDetailsActivity;
import ru.raltenor.ux.ib.news.PublicNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Public news from the dashboard tile, the news coming from the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class NewsTest {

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

    @Test
    public void tileListsTheBanksNewsAndOpensOne() {
        AppHost host = new AppHost();
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.novosti));
        Activity news = host.settle();
        assertEquals(PublicNewsActivity.class, news.getClass());
        List<Object> served = server.data().refChanges(NewsApi.NEWS, null);
        ListView list = news.findViewById(R.id.vl_news);
        assertEquals(served.size(), list.getAdapter().getCount());
        Map<?, ?> newest = (Map<?, ?>) served.get(0);
        List<String> texts = AppHost.texts(news);
        assertTrue(texts.toString(), texts.contains(newest.get("head")));

        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Activity details = host.settle();
        assertEquals(NewsDetailsActivity.class, details.getClass());
        texts = AppHost.texts(details);
        assertTrue(texts.toString(), texts.contains(newest.get("title")));
    }

    @Test
    public void scrollingToTheEndLoadsOlderNews() {
        // eight news older than the four seeded: twelve, more than the first page of ten
        for (int i = 1; i <= 8; i++) {
            Instant published = Instant.now().minus(75 + i, ChronoUnit.DAYS);
            server.data().putRef(NewsApi.NEWS, Json.obj("id", 4100L - i, "title", "Новость " + i, "head", "Анонс " + i,
                    "body", "<p>Новость " + i + "</p>", "publishTime", BankData.formatDate(published),
                    "expireTime", BankData.formatDate(published.plus(365, ChronoUnit.DAYS))), published);
        }
        AppHost host = new AppHost();
        host.launch();
        host.click(host.settle().getString(R.string.novosti));
        ListView list = host.settle().findViewById(R.id.vl_news);
        list.setSelection(list.getAdapter().getCount() - 1);
        host.settle();
        assertEquals(12, list.getAdapter().getCount());
    }
}
