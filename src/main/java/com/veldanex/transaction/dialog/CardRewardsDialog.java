/*
 * Redeems points from a card account. The constructor loads the account, and the dialog shows the
 * card number and current points disabled, plus editable fields for the points to spend and the
 * goods, prefilled from the caller. OK checks that the points are a positive integer no larger
 * than the account's points, subtracts them, saves and closes. The goods text only appears in the
 * success message.
 */
package com.veldanex.transaction.dialog;

import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.ServiceFactory;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

// 积分换购
public class CardRewardsDialog extends CMDialog {
	private CftAccountService accountService;
	private AccountInfo accountInfo;
	private String accountNo;
	private String goods;
	private Text cardTxt;
	private Text rewardsTxt;
	private Text pointsTxt;
	private Text goodsTxt;

	public CardRewardsDialog(Shell parentShell, String accountNo, String goods) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.accountNo = accountNo;
		this.goods = goods;
		accountService = ServiceFactory.getInstance().getCftAccountService();
		// The account must exist, because createDialogArea and okPressed use it without a null
		// check.
		accountInfo = accountService.getAccountInfoByAccountNo(accountNo);
	}

	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText(accountNo + " -- 积分换购");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;

		CLabel label = new CLabel(container, SWT.NONE);
		label.setText("卡号");
		cardTxt = new Text(container, SWT.BORDER);
		cardTxt.setLayoutData(gridData);
		cardTxt.setEnabled(false);

		label = new CLabel(container, SWT.NONE);
		label.setText("积分");
		rewardsTxt = new Text(container, SWT.BORDER);
		rewardsTxt.setLayoutData(gridData);
		rewardsTxt.setEnabled(false);

		label = new CLabel(container, SWT.NONE);
		label.setText("换购积分");
		pointsTxt = new Text(container, SWT.BORDER);
		pointsTxt.setLayoutData(gridData);

		label = new CLabel(container, SWT.NONE);
		label.setText("换购物品");
		goodsTxt = new Text(container, SWT.BORDER);
		goodsTxt.setLayoutData(gridData);

		cardTxt.setText(accountNo);
		rewardsTxt.setText(accountInfo.getRewards() + "");
		// trimToEmpty turns a null goods argument into an empty field.
		goodsTxt.setText(StringUtils.trimToEmpty(goods));
		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "换购", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}

	protected void okPressed() {
		String points = pointsTxt.getText().trim();
		// 正整数: "30" 可以, "0"、"030"、"-1"、"1.5" 不行
		if (StringUtils.isEmpty(points) || !points.matches("^[1-9]\\d*$")) {
			// The pattern allows digits only, so the BigDecimal below always parses.
			MsgDialog.openInformation(null, "输入提示", "换购积分必须为大于0的整数");
			pointsTxt.forceFocus();
			return;
		}
		// 比较用BigDecimal, 很长的输入也不会溢出
		if (new BigDecimal(points).compareTo(new BigDecimal(accountInfo.getRewards())) > 0) {
			MsgDialog.openInformation(null, "输入提示", "换购积分不能大于账户积分（" + accountInfo.getRewards() + "）");
			pointsTxt.forceFocus();
			return;
		}

		// Since points are no larger than rewards, the result is zero or more; for example, 120
		// points minus 30 spent leaves 90.
		accountInfo.setRewards(accountInfo.getRewards() - Integer.parseInt(points));
		// Saved before super.okPressed, so a failing save leaves the dialog open.
		accountService.saveAccountInfo(accountInfo);
		// The field is read, not the constructor argument, so the operator's edits show; blank
		// text drops the goods part of the message.
		String goodsMsg = StringUtils.isBlank(goodsTxt.getText()) ? "" : "，换购物品：" + goodsTxt.getText().trim();
		MsgDialog.openInformation(null, "执行结果", "换购成功" + goodsMsg + "，剩余积分：" + accountInfo.getRewards());
		super.okPressed();
	}

	protected Point getInitialSize() {
		return new Point(300, 230);
	}

	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// 在工作台窗口居中
		int x = shell.getLocation().x
				+ (shell.getBounds().width - getInitialSize().x) / 2;
		// Centred like the charge dialog but with a height of 230: a window at y 50 that is 800
		// high gives 50 + (800 - 230) / 2 = 335.
		int y = shell.getLocation().y
				+ (shell.getBounds().height - getInitialSize().y) / 2;
		return new Point(x, y);
	}

}
