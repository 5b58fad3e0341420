/*
 * Tops up a card account. The constructor loads the account by number, and the dialog shows the
 * card number and balance disabled beside an amount field. OK validates the amount, adds it to the
 * balance, saves through the account service and closes. Invalid input keeps the dialog open with
 * focus on the amount field.
 */
package com.veldanex.transaction.dialog;

import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.ServiceFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;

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

// 充值
public class CardChargeDialog extends CMDialog {
	private CftAccountService accountService;
	private AccountInfo accountInfo;
	private String accountNo;
	private Text cardTxt;
	private Text leftTxt;
	private Text chargeTxt;

	public CardChargeDialog(Shell parentShell, String accountNo) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.accountNo = accountNo;
		accountService = ServiceFactory.getInstance().getCftAccountService();
		// The account must exist, because createDialogArea and okPressed use it without a null
		// check.
		accountInfo = accountService.getAccountInfoByAccountNo(accountNo);
	}

	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText(accountNo + " -- 充值");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);

		// One GridData is shared by the three text fields, each filling the width of the second
		// column.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;

		CLabel label = new CLabel(container, SWT.NONE);
		label.setText("卡号");
		cardTxt = new Text(container, SWT.BORDER);
		cardTxt.setLayoutData(gridData);
		cardTxt.setEnabled(false);

		label = new CLabel(container, SWT.NONE);
		label.setText("余额");
		leftTxt = new Text(container, SWT.BORDER);
		leftTxt.setLayoutData(gridData);
		leftTxt.setEnabled(false);

		label = new CLabel(container, SWT.NONE);
		label.setText("充值金额");
		chargeTxt = new Text(container, SWT.BORDER);
		chargeTxt.setLayoutData(gridData);

		cardTxt.setText(accountNo);
		// String.valueOf shows the balance as stored, so its scale decides how many decimals
		// appear.
		leftTxt.setText(String.valueOf(accountInfo.getAmount()));
		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "充值", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}

	protected void okPressed() {
		String charge = chargeTxt.getText().trim();
		// 正数, 最多两位小数: "100.50" 和 "100" 可以, "0"、"-1"、"1.005" 不行
		if (StringUtils.isEmpty(charge) || !charge.matches("^\\d+(\\.\\d{1,2})?$")
				|| new BigDecimal(charge).signum() <= 0) {
			// "0.00" also passes the pattern and is caught by signum.
			MsgDialog.openInformation(null, "输入提示", "充值金额必须为大于0的数字，最多两位小数");
			chargeTxt.forceFocus();
			return;
		}

		// For example, a balance of 80.50 plus "19.99" gives 100.49; the scale of 2 keeps the
		// stored balance in cents.
		accountInfo.setAmount(accountInfo.getAmount().add(new BigDecimal(charge)).setScale(2, RoundingMode.HALF_UP));
		// Saved before super.okPressed, so if saving throws, the dialog stays open and no success
		// message appears.
		accountService.saveAccountInfo(accountInfo);
		MsgDialog.openInformation(null, "执行结果", "充值成功，当前余额：" + accountInfo.getAmount());
		super.okPressed();
	}

	protected Point getInitialSize() {
		return new Point(300, 200);
	}

	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// 在工作台窗口居中
		int x = shell.getLocation().x
				+ (shell.getBounds().width - getInitialSize().x) / 2;
		// For a workbench window at x 100 that is 1000 wide: x = 100 + (1000 - 300) / 2 = 450; y
		// is worked out the same way with the height of 200.
		int y = shell.getLocation().y
				+ (shell.getBounds().height - getInitialSize().y) / 2;
		return new Point(x, y);
	}

}
