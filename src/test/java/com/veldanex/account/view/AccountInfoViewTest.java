/*
 * Seeds card and account rows, opens the account view through its command, and drives it the way a
 * user would: queries through its combos and text fields, header sorting, the check-all column,
 * read-only viewing, the modify dialog and deletion. Each test works on its own account-number
 * prefix (AZK, AMK, ADK), so the rows one test changes do not show up in another's queries. The
 * static view, table and composite are shared by every test.
 */
package com.veldanex.account.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldanex.account.Ui;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.service.ServiceFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class AccountInfoViewTest {

	static AccountInfoView view;
	static Table table;
	static Composite composite;

	// account no, use type, status, rewards, amount, total, card, cash
	static void account(Object... v) throws Exception {
		// Both ids are built from the account number, so every call needs a different number.
		Ui.sql("INSERT INTO T_CARD (id, cardNum, useTypeId) VALUES (?, ?, ?)", "acc-c" + v[0], v[0], v[1]);
		Ui.sql("INSERT INTO T_ACCOUNT (id, accountNo, status, rewards, amount, totalTransAmt, cardTransAmt, cashTransAmt,"
				+ " deadLine) VALUES (?, ?, ?, ?, ?, ?, ?, ?, '2099-01-01')", "acc-" + v[0], v[0], v[2], v[3], v[4], v[5], v[6], v[7]);
	}

	@BeforeAll
	static void open() throws Exception {
		// AZK1 to AZK3 differ in use type, status and each range field, which the query and sort
		// tests rely on; for example, AZK2 is the only one with status 1.
		account("AZK1", "1", "0", 100, 20.5, 500, 2, 3);
		account("AZK2", "1", "1", 300, 10, 5, 3, 2);
		account("AZK3", "2", "0", 200, 30, 50, 1, 1);
		// Spare accounts for the modify and delete tests, outside every AZK query.
		for (String no : new String[] { "AMK1", "ADK1", "ADK2", "ADK3" }) {
			account(no, "1", "0", 1, 1, 1, 0, 0);
		}
		// Runs the command as the menu would, then finds the view it opened on the active page.
		view = Ui.call(() -> {
			PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand("cftcard.account.commands.accountInfo", null);
			return (AccountInfoView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView(AccountInfoView.class.getName());
		});
		// The view's table and composite are protected fields, so they are read by reflection.
		table = Ui.get(view, "table");
		composite = Ui.get(view, "composite");
	}

	// queries with the combos' indexes and the fields (account no, then the three ranges); returns the
	// first message, or else the account numbers listed, sorted
	static String q(int use, int status, String... f) throws Exception {
		List<String> texts = Ui.run(() -> {
			List<CMCombo> combos = Ui.find(composite, CMCombo.class);
			combos.get(0).select(use);
			combos.get(1).select(status);
			// All seven fields are rewritten on each query, so a value from an earlier query never
			// lingers; fields past the end of f are cleared. Field 0 is the account number, 1-2
			// rewards, 3-4 amount and 5-6 total amount.
			for (int i = 0; i < 7; i++) {
				Ui.field(composite, i).setText(i < f.length ? f[i] : "");
			}
			Ui.click(composite, "查询");
		});
		// If a dialog opened, its text is returned instead of the list; column 2 holds the account
		// number.
		return texts.isEmpty() ? column(2).stream().sorted().collect(Collectors.joining(",")) : texts.get(0);
	}

	static List<String> column(int c) throws Exception {
		return Ui.call(() -> Arrays.stream(table.getItems()).map(i -> i.getText(c)).collect(Collectors.toList()));
	}

	/**
	 * Checks exactly the listed account numbers and unchecks all other rows, so a call with no
	 * arguments clears every check. It touches widgets directly, so it must run on the UI thread,
	 * as it does inside Ui.run.
	 */
	static void check(String... nos) {
		for (TableItem item : table.getItems()) {
			item.setChecked(Arrays.asList(nos).contains(item.getText(2)));
		}
	}

	// the menu command opens the list; rows show card use, amounts to 2 places, 正常/锁定
	@Test
	public void listShowsAccountsWithCardUse() throws Exception {
		assertEquals("AZK1,AZK2,AZK3", q(0, 0, "AZK"));
		List<String> rows = Ui.call(() -> Arrays.stream(table.getItems())
				.map(i -> String.join(" ", i.getText(2), i.getText(3), i.getText(4), i.getText(5), i.getText(6),
						i.getText(7), i.getText(8), i.getText(9))).sorted().collect(Collectors.toList()));
		assertEquals("[AZK1 消费卡 100 20.50 500.00 2.00 3.00 正常, AZK2 消费卡 300 10.00 5.00 3.00 2.00 锁定,"
				+ " AZK3 餐饮卡 200 30.00 50.00 1.00 1.00 正常]", rows.toString());
		// an embedded (foreign) composite would show none of it
		assertEquals(0, (int) Ui.call(() -> composite.getStyle() & SWT.EMBEDDED));
	}

	// each query key filters (ranges include both ends); wildcards in the account no are literal
	@Test
	public void queryKeysFilter() throws Exception {
		assertEquals("AZK2", q(0, 0, "AZK2"));
		assertEquals("", q(0, 0, "AZ_"));
		// Use-type index 2 leaves only AZK3, whose card has use type 2, while index 0 applies no
		// filter.
		assertEquals("AZK3", q(2, 0, "AZK"));
		// Status index 2 leaves only AZK2, the single account with status 1.
		assertEquals("AZK2", q(0, 2, "AZK"));
		// Rewards 200 to 300 keep AZK3 (200) and AZK2 (300) and drop AZK1 (100), so both ends are
		// included.
		assertEquals("AZK2,AZK3", q(0, 0, "AZK", "200", "300"));
		// Amount 10 to 20.5 keeps AZK2 (10) and AZK1 (20.5) and drops AZK3 (30).
		assertEquals("AZK1,AZK2", q(0, 0, "AZK", "", "", "10", "20.5"));
		// The total-amount range 50 to 500 keeps AZK3 (50) and AZK1 (500) and drops AZK2 (5).
		assertEquals("AZK1,AZK3", q(0, 0, "AZK", "", "", "", "", "50", "500"));
	}

	// each range refuses bad or one-sided input and a start past the end, with its message
	@Test
	public void rangeMessages() throws Exception {
		String[] names = { "积分区间", "余额区间", "交易金额" };
		for (int r = 0; r < 3; r++) {
			// All three ranges start empty, so each query tests only range r.
			String[] f = { "AZK", "", "", "", "", "", "" };
			String[][] cases = { { "x", "1", "输入有误" }, { "5", "", "输入有误" }, { "5", "4", "截止应大于起始" } };
			for (String[] c : cases) {
				// Range r uses fields 2r+1 and 2r+2; for example, r = 1 sets fields 3 and 4, the
				// amount range.
				f[2 * r + 1] = c[0];
				f[2 * r + 2] = c[1];
				String text = q(0, 0, f);
				assertTrue(text.contains(names[r] + c[2]), text);
			}
		}
	}

	/**
	 * Numeric texts compare by value: as text, 20.50 sorts after 100, but as numbers it sorts
	 * before. Texts such as card-use names fall back to string order.
	 */
	static int compare(String a, String b) {
		try {
			return new BigDecimal(a).compareTo(new BigDecimal(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	// a header click sorts by its field, asc then desc; the 全选 header checks all rows, then none
	@Test
	public void headerSortAndCheckAll() throws Exception {
		q(0, 0, "AZK");
		try {
			// Each of columns 2 to 9 gets two header clicks, and what is shown is compared with an
			// ascending and then a descending sort of itself.
			for (int c = 2; c < 10; c++) {
				for (int dir : new int[] { 1, -1 }) {
					int col = c;
					Ui.run(() -> table.getColumn(col).notifyListeners(SWT.Selection, new Event()));
					List<String> shown = column(c);
					List<String> sorted = new ArrayList<String>(shown);
					sorted.sort((a, b) -> dir * compare(a, b));
					assertEquals(sorted, shown, "column " + c + " dir " + dir);
				}
			}
		} finally {
			((Map<?, ?>) Ui.get(view, "po")).clear();
		}
		for (boolean all : new boolean[] { true, false }) {
			Ui.run(() -> table.getColumn(0).notifyListeners(SWT.Selection, new Event()));
			// After the first click every row is expected checked, after the second none.
			assertEquals("[" + all + ", " + all + ", " + all + "]", Ui.call(() -> Arrays.stream(table.getItems())
					.map(TableItem::getChecked).collect(Collectors.toList())).toString());
		}
	}

	// right-click 查看 on a row other than the selected one, then double-click, open it read-only
	@Test
	public void viewReadOnly() throws Exception {
		q(0, 0, "AZK");
		List<String> fields = new ArrayList<String>();
		Consumer<Shell> look = s -> {
			Ui.find(s, Text.class).forEach(t -> fields.add(t.isEnabled() + t.getText()));
			s.close();
		};
		List<String> texts = Ui.run(() -> {
			// The selection goes to row 2 before the right-click hits row 0; both dialogs are then
			// expected to show AZK1.
			table.setSelection(2);
			Ui.rightClick(table, 0);
			for (MenuItem item : table.getMenu().getItems()) {
				if (item.getText().equals("查看")) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
			table.notifyListeners(SWT.MouseDoubleClick, new Event());
		}, look, look);
		assertEquals(2, texts.size());
		assertTrue(texts.stream().allMatch(t -> t.startsWith("AZK1 -- 查看账户信息")), texts.toString());
		// Every text field is disabled, showing rewards, amount to two places, total amount and
		// deadline.
		String one = "falseAZK1, false100, false20.50, false500.00, false2099-01-01";
		assertEquals("[" + one + ", " + one + "]", fields.toString());
	}

	// 修改 needs one checked row, refuses bad points, amounts and a past date, saves a good edit
	@Test
	public void modifyValidatesAndSaves() throws Exception {
		q(0, 0, "AMK1");
		List<String> none = Ui.run(() -> {
			// No row is checked, so the first shell must be the one-record message.
			check();
			Ui.click(composite, "修改");
		});
		assertTrue(none.get(0).contains("请选择一条记录"), none.toString());
		// Five edits tried in one dialog, in order: non-integer points, bad amount, bad total,
		// past deadline, then a valid edit. Fields 1 to 4 are rewards, amount, total and deadline,
		// and field 0 is left alone.
		String[][] edits = { { "x", "1", "1", "2099-01-01" }, { "1", "1.5", "1", "2099-01-01" },
				{ "1", "1", "1.5", "2099-01-01" }, { "1", "1", "1", "2000-01-01" }, { "77", "12.50", "3", "2098-05-06" } };
		List<String> texts = Ui.run(() -> {
			check("AMK1");
			Ui.click(composite, "修改");
		}, d -> {
			for (String[] v : edits) {
				for (int i = 0; i < 4; i++) {
					Ui.field(d, i + 1).setText(v[i]);
				}
				Ui.click(d, "修改");
			}
			// The dialog may already be gone after the successful save, so it is closed only if it
			// still exists.
			if (!d.isDisposed()) {
				d.close();
			}
		});
		// (?s) lets .* cross line breaks, and the pattern fixes the order of the five messages.
		assertTrue(String.join("|", texts).matches(
				"(?s).*积分必须为整数.*\\|.*金额不合法.*累计金额不合法.*卡有效期应大于当前日期.*账户更新成功.*"), texts.toString());
		AccountInfo a = ServiceFactory.getInstance().getCftAccountService().getAccountInfoByAccountNo("AMK1");
		// The amount keeps two places and a total of 3 reads back as 3.00.
		assertEquals("77 12.50 3.00 2098-05-06", a.getRewards() + " " + a.getAmount() + " " + a.getTotalTransAmt() + " " + a.getDeadLine());
	}

	// 删除, once confirmed, removes the checked accounts from the DB and the list
	@Test
	public void deleteRemovesAccounts() throws Exception {
		q(0, 0, "ADK");
		Ui.run(() -> {
			check("ADK1", "ADK2");
			Ui.click(composite, "删除");
		}, s -> s.getDefaultButton().notifyListeners(SWT.Selection, new Event()));
		assertEquals("[ADK3]", column(2).toString());
		assertNull(ServiceFactory.getInstance().getCftAccountService().getAccountInfoByAccountNo("ADK1"));
		assertNull(ServiceFactory.getInstance().getCftAccountService().getAccountInfoByAccountNo("ADK2"));
	}
}
