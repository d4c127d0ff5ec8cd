/*
 * Logs an account out by deleting it through AccountManager, dropping it from the caller's list
 * and clearing remembered login data, then reports which account to switch to.
 */
package net.cynefen.ares.account;

import java.util.List;

public class LoginOut {

	private static LoginOut instance;
	
	public interface LoginoutAction{
		 void changeSuc(Account account);
		 
		 void changeFail();
	}
	
	public static LoginOut getInstance() {
		if (instance == null) {
			instance = new LoginOut();
		}
		return instance;
	}
	
	public void loginOut(List<Account> list, AccountManager manager, Account account, LoginoutAction action) {
		// a failing push state lookup does not stop the logout
		try {
			if(account.getConfig().getPushApi()!=null){
				account.getIsReceiveNewNotify();
			}
		} catch (Exception e) {
			try {
				e.getLocalizedMessage();
			} catch (Exception e2) {
				action.changeFail();
				return;
			}
		}

		try {
			manager.deleteAccount(account);
			// Only the first entry with a matching email is removed, and the caller's list is
			// changed in place.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getEmail().equals(account.getEmail())) {
					list.remove(i);
					break;
				}
			}

			RememberPass.getInstance().cleanppassInfo();
			// The first remaining account becomes the next one, or null when none are left; any
			// exception in this block reports changeFail instead.
			if (list.size() > 0) {
				action.changeSuc(list.get(0));
			} else {
				action.changeSuc(null);
			}
		} catch (Exception e) {
			action.changeFail();
		}
	}
}
