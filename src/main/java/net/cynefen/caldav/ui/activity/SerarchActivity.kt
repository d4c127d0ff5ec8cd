/*
 * Lets the user pick event attendees in a token autocomplete field and returns them to the caller.
 * Attendees passed in under "datalsit" are shown as tokens first. Each edit debounces a contact
 * search whose results fill the dropdown adapter. The token callbacks keep `list` in step with the
 * field, and the confirm button turns `list` into Attendee objects and returns them as the result.
 */
package net.cynefen.caldav.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.luck.picture.lib.thread.PictureThreadUtils
import com.net.eyou.contactdata.model.ContactInfoWrapper

import net.cynefen.ares.account.Account
import net.cynefen.ares.account.AccountManager
import net.cynefen.ares.framework.contact.BaseContactManager
import net.cynefen.ares.framework.ui.adapter.ContactSearchResultAdapter
import net.cynefen.ares.framework.util.ToastUtil
import net.cynefen.caldav.entity.Attendee
import net.cynefen.caldav.view.ContactsCompletionView
import net.cynefen.lcaldav.R
import net.cynefen.tokenautocomplete.TokenCompleteTextView

class SerarchActivity : Activity(), TokenCompleteTextView.TokenListener<ContactInfoWrapper> {

    private var searchResultAdapter: ContactSearchResultAdapter? = null
    /**
     * Selected contacts in the order the token callbacks added them; it is only read when the user
     * confirms.
     */
    lateinit var list: MutableList<ContactInfoWrapper>
    lateinit var datalist: MutableList<Attendee>
    lateinit var completionView: ContactsCompletionView
    private lateinit var accountManager: AccountManager
    private lateinit var account: Account
    var mHandler = Handler()
    /**
     * Written by the text watcher and read by mSearchTask when it runs, so a delayed search uses
     * the latest term.
     */
    var keyWord = ""
    /**
     * The search callback hands results to the UI thread before touching the adapter; null or
     * empty results leave the previous matches in place.
     */
    var mSearchTask = Runnable {
        val instance = BaseContactManager.getInstance()
        instance.searchContact(keyWord, account.email) { list ->
            if (list != null && list.size > 0) {
                PictureThreadUtils.runOnUiThread { searchResultAdapter?.setMatchedContacts(list) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initdata()
    }

    fun initdata() {
        accountManager = AccountManager.getInstance(this)
        account = accountManager.defaultAccount
        findViewById<ImageView>(R.id.search_user_back).setOnClickListener { finish() }
        list = ArrayList()
        // The caller must put a MutableList<Attendee> under this key, since the unchecked cast
        // assumes that type.
        datalist = intent.getSerializableExtra("datalsit") as MutableList<Attendee>
        completionView = findViewById<View>(R.id.searchView) as ContactsCompletionView
        completionView.setThreshold(1)
        completionView.setTokenListener(this)
        completionView.tokenClickStyle = TokenCompleteTextView.TokenClickStyle.Select
        completionView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                keyWord = s.toString()
                // Only the text after the last comma is used as the search term
                var i = -1
                for (j in keyWord.length - 1 downTo 0) {
                    if (keyWord[j] == ',') {
                        i = j
                        break
                    }
                }
                keyWord = keyWord.substring(i + 1, keyWord.length)
                keyWord = keyWord.trim()
                // Blank terms post nothing, so clearing the text starts no new search.
                if (!keyWord.isBlank()) {
                    // Debounce: run the search 500 ms after the last change
                    mHandler.removeCallbacks(mSearchTask)
                    mHandler.postDelayed(mSearchTask, 500)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        val displayName = account.email
        searchResultAdapter = ContactSearchResultAdapter(this, displayName)
        completionView.setAdapter(searchResultAdapter)
        addview(completionView)
        completionView.setDropDownAnchor(R.id.searchView)
        findViewById<TextView>(R.id.search_user_sure).setOnClickListener {
            var data = changeType(list)
            val i = Intent()
            // The cast holds because changeType builds an ArrayList.
            i.putExtra("11111", data as ArrayList<Attendee>)
            setResult(Activity.RESULT_OK, i)
            finish()
        }
    }

    private fun addview(completionView: ContactsCompletionView) {
        for (attendee in datalist) {
            // Skips null entries that the deserialized list may hold.
            if (attendee != null) {
                val wrapper = ContactInfoWrapper.buildTempContact(attendee.email, attendee.showName)
                completionView.addObjectAsync(wrapper)
            }
        }
    }

    /**
     * Builds one Attendee per selected contact, keeping the selection order.
     */
    private fun changeType(list: MutableList<ContactInfoWrapper>): MutableList<Attendee> {
        val list2 = ArrayList<Attendee>();
        for (contactInfoWrapper in list) {
            val attendee = Attendee(contactInfoWrapper)
            list2.add(attendee)
        }
        return list2
    }

    override fun onTokenAdded(token: ContactInfoWrapper?) {
        if (token != null) {
            // The account's own email is refused with a toast and removed from the field, so it
            // never reaches `list`.
            if (token.email == account.email) {
                ToastUtil.showToast(this, getString(R.string.event_notallow_addmine))
                completionView.removeObjectAsync(token)
            } else {
                list.add(token)
            }
        }
    }

    override fun onTokenRemoved(token: ContactInfoWrapper?) {
        if (token != null) {
            // Removes the first element equal to the token.
            list.remove(token)
        }
    }

    /**
     * Ignored tokens leave `list` unchanged.
     */
    override fun onTokenIgnored(token: ContactInfoWrapper?) {

    }
}
