/*
 * Tests the recharge and redeem dialogs opened from the account menu. Each test inserts an
 * account, picks the menu item, types into field 2 of the dialog shell and presses its button. It
 * then checks the texts that Ui.run returns and the amounts stored for the account.
 */
package com.veldanex.transaction.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldanex.account.Ui;
import com.veldanex.transaction.Tx;

import java.util.List;

import org.junit.jupiter.api.Test;

public class CardDialogsTest {

	// 充值 100.50 on a balance of 20: saved, and listed after a reload
	@Test
	public void recharge() throws Exception {
		Tx.account("TX601", "1", "0", "2099-01-01", 0, "20", null);
		// The second lambda gets the dialog shell s; in these tests the messages caused by the
		// clicks start at index 1 of the returned list.
		List<String> texts = Ui.run(() -> Tx.menu("TX601", "充值"), s -> {
			Ui.field(s, 2).setText("100.50");
			Ui.click(s, "充值");
		});
		// 20 + 100.50 = 120.50 shows in the message and is stored.
		assertTrue(texts.get(1).contains("当前余额：120.50"), texts.toString());
		assertEquals("120.50", Tx.get("TX601").getAmount().toString());
		// Reopening the menu runs the query again, so column 5 of row 0 shows the reloaded
		// balance.
		Ui.call(() -> Tx.menu("TX601", null));
		assertEquals("120.50", Ui.call(() -> Tx.table.getItem(0).getText(5)));
	}

	// more than two decimals (pattern) and zero (sign) are refused, nothing saved
	@Test
	public void rechargeRefusesBadAmounts() throws Exception {
		Tx.account("TX602", "1", "0", "2099-01-01", 0, "20", null);
		List<String> texts = Ui.run(() -> Tx.menu("TX602", "充值"), s -> {
			// "1.005" has three decimals and "0" is not above zero; both give the same message,
			// one entry per click.
			for (String bad : new String[] { "1.005", "0" }) {
				Ui.field(s, 2).setText(bad);
				Ui.click(s, "充值");
			}
			s.close();
		});
		assertEquals(3, texts.size(), texts.toString());
		assertTrue(texts.get(1).contains("充值金额必须为大于0的数字") && texts.get(2).contains("充值金额必须为大于0的数字"));
		// Still 20.00, so neither refused amount was saved.
		assertEquals("20.00", Tx.get("TX602").getAmount().toString());
	}

	// 换购 of 200 from 100 points is refused, 30 leaves 70
	@Test
	public void redeem() throws Exception {
		Tx.account("TX701", "1", "0", "2099-01-01", 100, "0", null);
		List<String> texts = Ui.run(() -> Tx.menu("TX701", "换购"), s -> {
			Ui.field(s, 2).setText("200");
			Ui.click(s, "换购");
			Ui.field(s, 2).setText("30");
			Ui.click(s, "换购");
		});
		// 200 is more than the 100 points and is refused first; then 100 - 30 = 70 is left, both
		// in the message and stored.
		assertTrue(texts.get(1).contains("不能大于账户积分（100）"), texts.toString());
		assertTrue(texts.get(2).contains("剩余积分：70"), texts.toString());
		assertEquals(70, Tx.get("TX701").getRewards());
	}
}
