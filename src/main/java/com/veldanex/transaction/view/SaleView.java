/*
 * Lets the operator ring up a purchase on a card. A caller first passes the card through
 * sendValueByAccountList and then calls show, which loads the account and finds the plan through
 * the card's product. createPartControl must already have run, because show writes to its widgets.
 * Every edit of the amount runs calculate, which previews the discounted due and the points to
 * grant through SaleCalculator. pay re-reads the account, recomputes the same figures, updates the
 * balance, totals and points, saves them in one call and refreshes through show.
 */
package com.veldanex.transaction.view;

import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.Plan;
import com.veldanex.server.po.RewardRule;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftCardProductService;
import com.veldanex.server.service.ServiceFactory;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

// 购买: 按卡的优惠方案打折、送积分, 刷卡或现金支付
public class SaleView extends ViewPart {
	private CftAccountService accountService;
	private CftCardProductService cardProductService;
	private Card card;
	private AccountInfo accountInfo;
	/**
	 * Stays null when the card has no product, the product has no plan, or a lookup finds nothing;
	 * then no discount applies and no points are granted.
	 */
	private Plan plan;
	private Text cardTxt;
	private Text leftTxt;
	private Text rewardsTxt;
	private Text planTxt;
	private Text amountTxt;
	private Label dueLabel;
	private Label rewardLabel;

	public SaleView() {
		accountService = ServiceFactory.getInstance().getCftAccountService();
		cardProductService = ServiceFactory.getInstance().getCftCardProductService();
	}

	public void createPartControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));

		// Shared by the five text fields so that all of them are 200 pixels wide.
		GridData gridData = new GridData();
		gridData.widthHint = 200;

		CLabel label = new CLabel(container, SWT.NONE);
		label.setText("卡号");
		cardTxt = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		cardTxt.setLayoutData(gridData);

		label = new CLabel(container, SWT.NONE);
		label.setText("余额");
		leftTxt = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		leftTxt.setLayoutData(gridData);

		label = new CLabel(container, SWT.NONE);
		label.setText("积分");
		rewardsTxt = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		rewardsTxt.setLayoutData(gridData);

		label = new CLabel(container, SWT.NONE);
		label.setText("优惠方案");
		planTxt = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		planTxt.setLayoutData(gridData);

		label = new CLabel(container, SWT.NONE);
		label.setText("消费金额");
		amountTxt = new Text(container, SWT.BORDER);
		amountTxt.setLayoutData(gridData);
		// Runs on each modification event, so the preview follows every keystroke.
		amountTxt.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				calculate();
			}
		});

		label = new CLabel(container, SWT.NONE);
		label.setText("应付金额");
		// 标签与文本框高度不同, 不共用GridData
		GridData labelGd = new GridData();
		labelGd.widthHint = 200;
		dueLabel = new Label(container, SWT.NONE);
		dueLabel.setLayoutData(labelGd);

		label = new CLabel(container, SWT.NONE);
		label.setText("赠送积分");
		labelGd = new GridData();
		labelGd.widthHint = 200;
		rewardLabel = new Label(container, SWT.NONE);
		rewardLabel.setLayoutData(labelGd);

		Composite btnComp = new Composite(container, SWT.NONE);
		btnComp.setLayout(new GridLayout(2, true));
		GridData btnGd = new GridData();
		btnGd.horizontalSpan = 2;
		btnComp.setLayoutData(btnGd);

		Button cardPayBtn = new Button(btnComp, SWT.PUSH);
		cardPayBtn.setText("刷卡支付");
		cardPayBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pay(true);
			}
		});
		Button cashPayBtn = new Button(btnComp, SWT.PUSH);
		cashPayBtn.setText("现金支付");
		cashPayBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pay(false);
			}
		});
	}

	public void setFocus() {
		amountTxt.setFocus();
	}

	// 账户列表传入要购买的卡
	public void sendValueByAccountList(Card card) {
		this.card = card;
	}

	// 按传入的卡显示账户和优惠方案
	public void show() {
		// There is nothing to show until a card has been passed in.
		if (card == null) {
			return;
		}
		// May be null if no account has this card number; the fields then stay empty and calculate
		// shows nothing.
		accountInfo = accountService.getAccountInfoByAccountNo(card.getCardNum());
		// 卡 -> 卡产品 -> 方案, 任一步为空即无方案
		plan = null;
		if (StringUtils.isNotEmpty(card.getCardProductionId())) {
			CardProduction production = cardProductService.find(CardProduction.class,
					card.getCardProductionId());
			if (production != null && StringUtils.isNotEmpty(production.getPlanId())) {
				plan = cardProductService.find(Plan.class, production.getPlanId());
			}
		}

		cardTxt.setText(card.getCardNum());
		leftTxt.setText(accountInfo == null ? "" : String.valueOf(accountInfo.getAmount()));
		rewardsTxt.setText(accountInfo == null ? "" : accountInfo.getRewards() + "");
		planTxt.setText(plan == null ? "无" : StringUtils.trimToEmpty(plan.getName()));
		// 清空金额, 应付金额和赠送积分随之清空
		amountTxt.setText("");
		// Called directly so the labels reflect the newly loaded plan and account.
		calculate();
	}

	// 输入金额时计算应付金额和赠送积分
	private void calculate() {
		BigDecimal amount = getSaleAmount();
		if (amount == null || accountInfo == null) {
			dueLabel.setText("");
			rewardLabel.setText("");
			return;
		}
		// Type 2 rules choose their interval by the account's points as loaded by the last show or
		// pay.
		BigDecimal due = SaleCalculator.getDueAmount(amount, accountInfo.getRewards(), getDiscountRule());
		dueLabel.setText(due.toString());
		// Points come from the discounted due, not the entered amount. With a type 1 discount rule
		// "100-*-1-20#" and a reward rule "0-*-2-0.1#", an amount of 150 gives a due of 130.00 and
		// 13 points.
		rewardLabel.setText(SaleCalculator.getRewardPoints(due, getRewardRule()) + "");
	}

	// 结算: byCard 为 true 时刷卡支付, 否则现金支付
	private void pay(boolean byCard) {
		if (card == null) {
			MsgDialog.openInformation(null, "提示", "请先在账户信息中选择要购买的卡");
			return;
		}
		BigDecimal amount = getSaleAmount();
		if (amount == null) {
			MsgDialog.openInformation(null, "输入提示", "消费金额必须为大于0的数字，最多两位小数");
			amountTxt.forceFocus();
			return;
		}
		// 重新读取账户, 用最新的余额和积分结算
		accountInfo = accountService.getAccountInfoByAccountNo(card.getCardNum());
		if (accountInfo == null) {
			MsgDialog.openInformation(null, "提示", "账户不存在");
			return;
		}
		BigDecimal due = SaleCalculator.getDueAmount(amount, accountInfo.getRewards(), getDiscountRule());
		int points = SaleCalculator.getRewardPoints(due, getRewardRule());

		if (byCard) {
			// A balance below the due stops here before anything is changed or saved; a balance
			// equal to the due is accepted and leaves 0.
			if (accountInfo.getAmount().compareTo(due) < 0) {
				MsgDialog.openInformation(null, "支付提示", "卡余额不足，当前余额：" + accountInfo.getAmount()
						+ "，应付金额：" + due);
				return;
			}
			accountInfo.setAmount(accountInfo.getAmount().subtract(due));
			accountInfo.setCardTransAmt(accountInfo.getCardTransAmt().add(due));
		} else {
			// Cash payments leave the balance untouched and only add to the cash total.
			accountInfo.setCashTransAmt(accountInfo.getCashTransAmt().add(due));
		}
		// Both kinds of payment add the due, not the entered amount, to the overall total. One
		// save then writes the balance, totals and points together.
		accountInfo.setTotalTransAmt(accountInfo.getTotalTransAmt().add(due));
		// The points granted here were computed from the points held before this sale, so they
		// never affect this sale's own discount.
		accountInfo.setRewards(accountInfo.getRewards() + points);
		accountService.saveAccountInfo(accountInfo);

		MsgDialog.openInformation(null, "执行结果", (byCard ? "刷卡" : "现金") + "支付成功，应付金额：" + due
				+ "，赠送积分：" + points);
		// show reloads the account and clears the amount, which resets the preview for the next
		// sale.
		show();
	}

	// 消费金额: 大于0, 最多两位小数, 否则返回null
	private BigDecimal getSaleAmount() {
		String amount = amountTxt.getText().trim();
		// The pattern allows digits with at most two decimals and no sign; an empty field fails
		// here too, so no separate empty check is needed.
		if (!amount.matches("^\\d+(\\.\\d{1,2})?$")) {
			return null;
		}
		BigDecimal value = new BigDecimal(amount);
		// "0" and "0.00" match the pattern but are rejected here.
		return value.signum() > 0 ? value : null;
	}

	/**
	 * With no plan, SaleCalculator returns the amount rounded to cents as the due and grants 0
	 * points.
	 */
	private DiscountRule getDiscountRule() {
		return plan == null ? null : plan.getDiscountRule();
	}

	private RewardRule getRewardRule() {
		return plan == null ? null : plan.getRewardRule();
	}
}
