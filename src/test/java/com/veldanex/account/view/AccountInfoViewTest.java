package com.veldanex.account.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldanex.account.Ui;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class AccountInfoViewTest {

	static AccountInfoView view;

	@BeforeAll
	static void accounts() throws Exception {
		for (int i = 1; i <= 3; i++) {
			Ui.sql("INSERT INTO T_CARD (id, cardNum, useTypeId) VALUES (?, ?, ?)", "vc" + i, "V00" + i, i == 3 ? "2" : "1");
			Ui.sql("INSERT INTO T_ACCOUNT (id, accountNo, rewards, amount, totalTransAmt, cardTransAmt, cashTransAmt, status, deadLine)"
					+ " VALUES (?, ?, ?, ?, 0, 0, 0, '0', '2099-01-01')", "va" + i, "V00" + i, i * 100, i * 10);
		}
		view = Ui.call(() -> {
			PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand("cftcard.account.commands.accountInfo", null);
			return (AccountInfoView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView(AccountInfoView.class.getName());
		});
	}

	// J3: the menu command opens the list; a bad range is refused with a message
	@Test
	public void queryByAccountNoAndBadRange() throws Exception {
		Table table = Ui.get(view, "table");
		Composite composite = Ui.get(view, "composite");
		Ui.run(() -> {
			Ui.field(composite, 0).setText("V00");
			Ui.click(composite, "查询");
		});
		assertEquals(3, (int) Ui.call(() -> table.getItemCount()));
		List<String> texts = Ui.run(() -> {
			Ui.field(composite, 1).setText("x");
			Ui.click(composite, "查询");
			Ui.field(composite, 1).setText("");
		});
		assertTrue(texts.get(0).contains("积分区间输入有误"), texts.toString());
	}
}
