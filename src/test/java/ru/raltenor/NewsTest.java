package ru.raltenor;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import bankstub.BankServer;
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
}
