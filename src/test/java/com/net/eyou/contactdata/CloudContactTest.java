package com.net.eyou.contactdata;

import static org.junit.Assert.assertEquals;

import com.net.eyou.contactdata.cloudcontact.network.ProtocolWebDAV;
import com.net.eyou.contactdata.cloudcontact.util.ImportVCFTest;
import com.net.eyou.contactdata.model.UserEntity;
import com.thegrizzlylabs.sardineandroid.DavResource;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.constant.GlobalConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import carddav.CardDavServer;

/** Cloud address books: discovery, new book, new card, open the book, delete the card. */
@RunWith(RobolectricTestRunner.class)
public class CloudContactTest {
    private CardDavServer server;
    private final Account account = new Account();
    private final ProtocolWebDAV dav = ProtocolWebDAV.getInstance();

    @Before
    public void setUp() throws IOException {
        server = new CardDavServer("ann@example.com", "secret");
        account.setEmail("ann@example.com");
        account.setPassword("secret");
        ServerConfig config = new ServerConfig();
        config.setCarddav(server.baseUrl());
        account.setConfig(config);
        GlobalConstants.BASE_WEBDAV_URL = null;
    }

    @After
    public void tearDown() throws IOException {
        server.close();
        GlobalConstants.BASE_WEBDAV_URL = null;
    }

    @Test
    public void addsABookAndACardThenReadsAndDeletesIt() throws IOException {
        String base = ProtocolWebDAV.getBaseUrl(account);
        // the three hops of CloudContactFragment's discovery
        List<DavResource> list = dav.getBasicPath(account, base + "/.well-known/carddav");
        list = dav.getBasicPath(account, base + list.get(list.size() - 1).getPath());
        String home = list.get(list.size() - 1).getPath();
        assertEquals(server.home, home);

        dav.addfile(account, base + home + "friends/");   // answered after the 401 challenge
        list = dav.getBasicPath(account, base + home);
        assertEquals(2, list.size());
        String book = list.get(1).getPath();

        dav.adduser(account, base + book + "c1", "BEGIN:VCARD\nVERSION:3.0\nPROFILE:VCARD\nFN:Bob\nN:Bob;;;;\n"
                + "EMAIL;TYPE=PREF:bob@example.com\nTEL;TYPE=CELL:13800000000\nORG:Acme\nEND:VCARD");
        list = dav.getList(account, base + book);
        assertEquals(book + "c1", list.get(1).getPath());
        UserEntity card = ImportVCFTest.importVCFContact1(dav.getData(account, base + list.get(1).getPath()));
        assertEquals("Bob", card.getRn());
        assertEquals("bob@example.com", card.getEmail());
        assertEquals("13800000000", card.getMobile());

        dav.delfile(account, base + book + "c1");
        assertEquals(1, dav.getList(account, base + book).size());
    }
}
