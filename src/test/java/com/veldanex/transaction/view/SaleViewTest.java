/*
 * Tests the sale view against a plan inserted once for the class, with a reward rate of 0.1 on any
 * amount and a 0.95 discount for amounts from 200 up to 500. sale opens the view through the 购买
 * menu item and types 300. It checks the previewed due amount and points, then presses the named
 * buttons and returns their messages. amounts reads the stored totals back for comparison.
 */
package com.veldanex.transaction.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldanex.account.Ui;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.transaction.Tx;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class SaleViewTest {

	/**
	 * Runs once before all tests; card production 'tx-cp' links an account to plan 'tx-p' and
	 * through it to both rules.
	 */
	@BeforeAll
	static void plan() throws Exception {
		Ui.sql("INSERT INTO T_REWARD_RULE (id, rewardRule) VALUES ('tx-r', '0-*-2-0.1#')");
		Ui.sql("INSERT INTO T_DISCOUNT_RULE (id, ruleType, discountRule) VALUES ('tx-d', '1', '200-500-2-0.95#')");
		Ui.sql("INSERT INTO T_PLAN (id, name, createTime, rewardRuleId, discountRuleId) VALUES ('tx-p', 'TX8', '2026-01-01', 'tx-r', 'tx-d')");
		Ui.sql("INSERT INTO T_CARD_PRODUCTION (id, name, planId) VALUES ('tx-cp', 'TX8', 'tx-p')");
	}

	// opens the sale view by 购买 for the account, enters 300 and presses the buttons; returns the messages
	static List<String> sale(String no, String... buttons) throws Exception {
		// The menu pick and the view lookup both run on the UI thread through Ui.call, which hands
		// back the view.
		SaleView view = Ui.call(() -> {
			Tx.menu(no, "购买");
			return (SaleView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView(SaleView.class.getName());
		});
		Text amount = Ui.get(view, "amountTxt");
		List<String> texts = Ui.run(() -> {
			// Setting the text drives the preview: 300 falls in 200-500, so the due amount is 300
			// × 0.95 = 285.00, and the points are 285 × 0.1 = 28.5, rounded down to 28.
			amount.setText("300");
			assertEquals("285.00 28", ((Label) Ui.get(view, "dueLabel")).getText() + " "
					+ ((Label) Ui.get(view, "rewardLabel")).getText());
			for (String button : buttons) {
				// Buttons are looked up in the amount field's parent composite.
				Ui.click(amount.getParent(), button);
			}
		});
		return texts;
	}

	static String amounts(String no) {
		AccountInfo a = Tx.get(no);
		// Balance, points, card spend, cash spend and total spend, separated by spaces.
		return a.getAmount() + " " + a.getRewards() + " " + a.getCardTransAmt() + " " + a.getCashTransAmt() + " "
				+ a.getTotalTransAmt();
	}

	// 购买 of 300 by card under 200-500-2-0.95 and 0-*-2-0.1 charges 285.00 and adds 28 points
	@Test
	public void buyByCard() throws Exception {
		Tx.account("TX801", "1", "0", "2099-01-01", 10, "400", "tx-cp");
		List<String> texts = sale("TX801", "刷卡支付");
		assertTrue(texts.get(0).contains("刷卡支付成功，应付金额：285.00，赠送积分：28"), texts.toString());
		// 400 - 285 = 115.00 is left, 10 + 28 = 38 points, and 285.00 counts as both card spend
		// and total spend.
		assertEquals("115.00 38 285.00 0.00 285.00", amounts("TX801"));
	}

	// a card short of the due amount is refused; cash pays without touching the balance
	@Test
	public void shortCardRefusedCashPays() throws Exception {
		Tx.account("TX802", "1", "0", "2099-01-01", 0, "100", "tx-cp");
		List<String> texts = sale("TX802", "刷卡支付", "现金支付");
		// 100 is less than 285, so the card is refused; cash then pays, the balance stays 100.00,
		// points go from 0 to 28, and 285.00 counts as cash spend.
		assertTrue(texts.get(0).contains("卡余额不足"), texts.toString());
		assertTrue(texts.get(1).contains("现金支付成功"), texts.toString());
		assertEquals("100.00 28 0.00 285.00 285.00", amounts("TX802"));
	}

	// 购买 only for use type "1"; 换购 and 充值 only for a normal account before its deadline
	@Test
	public void menuPerAccount() throws Exception {
		Tx.account("TX803", "2", "0", "2099-01-01", 0, "0", null);
		Tx.account("TX804", "1", "1", "2099-01-01", 0, "0", null);
		Tx.account("TX805", "1", "0", "2000-01-01", 0, "0", null);
		// TX803 has use type 2, so its menu has no 购买; TX804 has status 1 and TX805's deadline has
		// passed, so each gets only 查看.
		assertEquals("[查看, 换购, 充值]", Ui.call(() -> Tx.menu("TX803", null)).toString());
		assertEquals("[查看]", Ui.call(() -> Tx.menu("TX804", null)).toString());
		assertEquals("[查看]", Ui.call(() -> Tx.menu("TX805", null)).toString());
	}
}
