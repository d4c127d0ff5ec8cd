/*
 * Runs ContactManager against the singleton the Application installs as BaseContactManager, under
 * Robolectric. One test adds a contact with remark info, adds the same address again, and reads
 * the stored display fields back. The other test passes weights for two addresses in one batch and
 * polls until the valid address is stored. The add helper turns addNewContact's asynchronous
 * callbacks into a returned label, waiting on a latch.
 */
package com.net.eyou.contactdata.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.net.eyou.contactdata.business.callback.AddNewContactCallback;
import com.net.eyou.contactdata.model.ContactInfo;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.model.ContactRemarkInfo;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.contact.BaseContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Local contacts: the Application wires the manager; a contact with a remark is stored once and found again. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    @Test
    public void storesAContactWithARemarkOnceAndFindsIt() throws Exception {
        // The cast holds only if the Application installed a ContactManager as the
        // BaseContactManager instance; otherwise it throws ClassCastException.
        ContactManager manager = (ContactManager) BaseContactManager.getInstance();
        Account account = new Account(RuntimeEnvironment.getApplication(), "ann@example.com");

        ContactInfoWrapper bob = ContactInfoWrapper.buildTempContact("bob@example.com", "Bob");
        ContactRemarkInfo remark = new ContactRemarkInfo();
        remark.setCompany("Acme");
        // Phones are stored as one comma-separated string, and getShowPhones splits it: "123,456"
        // becomes ["123", "456"], as the check below expects.
        remark.setPhones("123,456");
        bob.setRemarkInfo(remark);
        assertEquals("added", add(manager, bob, account));
        // The second add uses the same address with no name or remark and must reach contactExist,
        // so the first record is kept, which the next lines confirm.
        assertEquals("exists", add(manager, ContactInfoWrapper.buildTempContact("bob@example.com"), account));

        ContactInfoWrapper found = manager.getContact("bob@example.com", account);
        assertEquals("Bob", found.getShowName());
        assertEquals("Acme", found.getShowCompany());
        assertEquals(Arrays.asList("123", "456"), found.getShowPhones());
        // An unknown address yields null, not an empty wrapper.
        assertNull(manager.getContact("nobody@example.com", account));
    }

    @Test
    public void weightsStayWithTheirAddressesWhenAnInvalidOneIsSkipped() throws Exception {
        ContactManager manager = (ContactManager) BaseContactManager.getInstance();
        Account account = new Account(RuntimeEnvironment.getApplication(), "eve@example.com");
        // Saved first because the batch call below receives only the email string, not the Account
        // object.
        account.saveOrUpdate();

        // The two lists pair by index: the invalid address goes with 1 and the valid one with 5.
        // If the invalid entry were dropped without its weight, the valid address would get 1
        // instead of the 5 asserted below.
        manager.batchUpgradeContactsWeight(Arrays.asList("not an address", "dan@example.com"), Arrays.asList(1, 5), account.getEmail());

        ContactInfo dan = null;
        // The batch runs off the test thread, so this polls up to 50 times at 100 ms (about 5
        // seconds) and stops at the first non-null lookup.
        for (int i = 0; i < 50 && dan == null; i++) {
            Thread.sleep(100);
            dan = manager.getContactInfo("dan@example.com", account);
        }
        assertNotNull(dan);
        assertEquals(5, dan.getSendCount());
    }

    /**
     * Each callback stores its label and releases the latch. After 10 seconds with no callback the
     * method returns null, so the caller's assertEquals fails with null.
     */
    private static String add(ContactManager manager, ContactInfoWrapper contact, Account account) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The callback can run on another thread; the AtomicReference write and the latch
        // countdown make the label visible here after await returns.
        AtomicReference<String> result = new AtomicReference<>();
        manager.addNewContact(contact, new AddNewContactCallback() {
            @Override
            public void addNewContactSuccess(String email) {
                result.set("added");
                done.countDown();
            }

            @Override
            public void addNewContactFail(String email) {
                result.set("failed");
                done.countDown();
            }

            @Override
            public void contactExist(String email) {
                result.set("exists");
                done.countDown();
            }
        }, account);
        done.await(10, TimeUnit.SECONDS);
        return result.get();
    }
}
