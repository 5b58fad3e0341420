/*
 * Helpers for the transaction tests: they insert card and account rows by SQL, read an account
 * back through the account service, and drive the account list's right-click menu. menu opens the
 * list, queries one account number and stores the result table in the static field, so a later
 * caller can read its rows. The tests run menu on the UI thread through Ui.run or Ui.call.
 */
package com.veldanex.transaction;

import com.veldanex.account.Ui;
import com.veldanex.account.view.AccountInfoView;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.service.ServiceFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/** Accounts of the transaction tests and the account list's right-click menu. */
public final class Tx {

	/**
	 * Set by each menu call to the view's result table, so a test can read row 0 afterwards, as
	 * with column 5 for the balance.
	 */
	public static Table table;

	public static void account(String no, String useType, String status, String deadLine, int rewards, String amount,
			String product) throws Exception {
		// Both rows get the id 'tx-' plus the account number; product is a card production id and
		// is passed as null where no plan is needed.
		Ui.sql("INSERT INTO T_CARD (id, cardNum, useTypeId, cardProductionId) VALUES (?, ?, ?, ?)", "tx-" + no, no,
				useType, product);
		// The amount string becomes a BigDecimal; the tests read an amount of "20" back as
		// "20.00".
		Ui.sql("INSERT INTO T_ACCOUNT (id, accountNo, rewards, amount, status, deadLine) VALUES (?, ?, ?, ?, ?, ?)",
				"tx-" + no, no, rewards, new BigDecimal(amount), status, deadLine);
	}

	public static AccountInfo get(String no) {
		return ServiceFactory.getInstance().getCftAccountService().getAccountInfoByAccountNo(no);
	}

	/** On the UI thread: opens the list by the command, queries the account, right-clicks its row and
	 * picks the item named (if any); returns the menu's items. */
	public static List<String> menu(String no, String pick) throws Exception {
		// Runs the command that opens the account list, then finds the view on the active page by
		// its class name as the view id.
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("cftcard.account.commands.accountInfo", null);
		AccountInfoView view = (AccountInfoView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().findView(AccountInfoView.class.getName());
		Composite composite = Ui.get(view, "composite");
		// Clears every text field and resets every combo to its first entry, so filters left by an
		// earlier test don't narrow this query.
		for (Text text : Ui.find(composite, Text.class)) {
			text.setText("");
		}
		for (CMCombo combo : Ui.find(composite, CMCombo.class)) {
			combo.select(0);
		}
		// Only field 0 gets the account number; row 0 is right-clicked below, so that account must
		// be the first result.
		Ui.field(composite, 0).setText(no);
		Ui.click(composite, "查询");
		table = Ui.get(view, "table");
		Ui.rightClick(table, 0);
		List<String> items = new ArrayList<String>();
		// Collects every item's text; the item equal to pick also gets a Selection event, as a
		// click would send, and a null pick matches no item.
		for (MenuItem item : table.getMenu().getItems()) {
			items.add(item.getText());
			if (item.getText().equals(pick)) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		return items;
	}
}
