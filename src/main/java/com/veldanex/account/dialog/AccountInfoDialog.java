/*
 * A dialog to view or edit one account's points, balance, total spend, status and expiry date,
 * with the linked card's use type shown read-only. The constructor fetches the services and loads
 * the card by the account number. createDialogArea builds a two-column grid of label and field
 * pairs, preselects both combos and then fills the text fields through initValues. okPressed
 * checks each field in turn, stopping at the first failure, then copies the values into the
 * AccountInfo and saves it. In view mode the fields are disabled and only a close button is
 * offered.
 */
package com.veldanex.account.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.ServiceFactory;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AccountInfoDialog extends CMDialog {
	private CftAccountService accountService;
	private CftCardInfoService cardInfoService;
	private ServiceFactory serviceFactory;
	private Text cardTxt;
	private Text rewardsTxt;
	private Text leftTxt;
	private Text totalAmountTxt;
	private AccountInfo accountInfo;
	private Card card;
	private DatePickerCombo deadLineTxt;
	private CMCombo statusCombo;
	private CMCombo useTypeCombo;
	private boolean isView;

	public AccountInfoDialog(Shell parentShell, AccountInfo accountInfo,
			boolean isView) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.accountInfo = accountInfo;
		serviceFactory = ServiceFactory.getInstance();
		accountService = serviceFactory.getCftAccountService();
		cardInfoService = serviceFactory.getCftCardInfoService();
		// accountInfo must be non-null here, since its account number is read to look up the card.
		card = cardInfoService.getCardByNum(accountInfo.getAccountNo());
		this.isView = isView;
	}

	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);
		if (accountInfo != null) {
			if (isView)
				container.getShell().setText(
						accountInfo.getAccountNo() + " -- 查看账户信息");
			else
				container.getShell().setText(
						accountInfo.getAccountNo() + " -- 修改账户信息");
		}
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);

		// This single GridData is given to several fields so that each fills the second column
		// horizontally.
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

		label = new CLabel(container, SWT.NONE);
		label.setText("余额");
		leftTxt = new Text(container, SWT.BORDER);
		leftTxt.setLayoutData(gridData);

		label = new CLabel(container, SWT.NONE);
		label.setText("总计消费金额");
		totalAmountTxt = new Text(container, SWT.BORDER);
		totalAmountTxt.setLayoutData(gridData);

		label = new CLabel(container, SWT.NONE);
		label.setText("卡用途");
		ComboItem[] cardUseTypeItems = ComboItemList.getCardUses();
		useTypeCombo = new CMCombo(container, SWT.READ_ONLY, cardUseTypeItems,
				true);
		useTypeCombo.setEnabled(false);
		// Selects the entry whose value equals the card's use type; if several match, the last one
		// wins, and if none match, nothing is selected.
		for (int i = 0; i < cardUseTypeItems.length; i++) {
			ComboItem item = cardUseTypeItems[i];
			if (item.getValue().equals(card.getUseTypeId())) {
				useTypeCombo.select(i);
			}
		}

		label = new CLabel(container, SWT.NONE);
		label.setText("账户状态");
		ComboItem[] accountStatusItems = ComboItemList.getAccountInfoStatus();
		statusCombo = new CMCombo(container, SWT.READ_ONLY, accountStatusItems,
				true);
		for (int i = 0; i < accountStatusItems.length; i++) {
			ComboItem item = accountStatusItems[i];
			if (item.getValue().equals(accountInfo.getStatus())) {
				statusCombo.select(i);
			}
		}

		label = new CLabel(container, SWT.NONE);
		label.setText("有效时间");
		deadLineTxt = new DatePickerCombo(container,
				SWT.BORDER | SWT.READ_ONLY);
		deadLineTxt.setLayoutData(gridData);
		// Disabling comes before initValues, so view mode still shows the stored values.
		if (isView)
			disableChildren(container);
		initValues();
		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		if (isView)
			createButton(parent, IDialogConstants.CANCEL_ID,
					"完成", false);
		else {
			createButton(parent, IDialogConstants.OK_ID,
					"修改", true);
			createButton(parent, IDialogConstants.CANCEL_ID,
					"取消", false);
		}
	}

	protected void okPressed() {
		String cardNum = cardTxt.getText();
		// The card field is disabled, so its text can only come from initValues.
		if (cardNum == null || cardNum.trim().equals("")) {
			MsgDialog.openInformation(null, "输入提示", "请输入卡号");
			cardTxt.forceFocus();
			return;
		}
		if (accountInfo == null) {
			accountInfo = new AccountInfo();
		}
		String rewards = rewardsTxt.getText();
		String left = leftTxt.getText();
		String total = this.totalAmountTxt.getText();
		// Only plain digits pass, so "007" is accepted while "-5" and "3.0" are rejected.
		if (StringUtils.isEmpty(rewards) || (!rewards.matches("^[0-9]\\d*$"))) {
			MsgDialog.openInformation(null, "输入提示", "积分必须为整数");
			return;
		}
		// Accepts a whole number or exactly two decimals: "12" and "12.50" pass, but "12.5" fails.
		if (StringUtils.isEmpty(left)
				|| (!left.matches("^\\d+(\\.\\d{2})?$"))) {
			MsgDialog.openInformation(null, "输入提示", "金额不合法，小数点后保留两位");
			return;
		}
		if (StringUtils.isEmpty(total)
				|| (!total.matches("^\\d+(\\.\\d{2})?$"))) {
			MsgDialog.openInformation(null, "输入提示", "累计金额不合法，小数点后保留两位");
			return;
		}
		if (StringUtils.isEmpty(deadLineTxt.getText())) {
			MsgDialog.openInformation(null, "输入提示", "请选择卡有效期");
			return;
		}
		try {
			// A text that does not parse as yyyy-MM-dd only prints the stack trace, so the
			// past-date check is skipped and the save goes ahead.
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(deadLineTxt
					.getText());
			// The parsed date is midnight at its start, so choosing today's date is before the
			// current time and is rejected.
			if (d.before(new Date())) {
				MsgDialog.openInformation(null, "输入提示", "卡有效期应大于当前日期，请重新输入");
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Every text was matched against its pattern above, so these conversions receive
		// digit-only strings.
		accountInfo.setTotalTransAmt(new BigDecimal(total));
		accountInfo.setAmount(new BigDecimal(left));
		accountInfo.setRewards(Integer.parseInt(rewards));
		accountInfo.setStatus(statusCombo.getComboItem().getValue());
		accountInfo.setDeadLine(deadLineTxt.getText().trim());

		// The success message and super.okPressed, which closes the dialog, only run after this
		// save call returns.
		accountService.saveAccountInfo(accountInfo);
		MsgDialog.openInformation(null, "执行结果", "账户更新成功");
		super.okPressed();
	}

	private void initValues() {
		if (accountInfo != null) {
			cardTxt.setText(accountInfo.getAccountNo());
			rewardsTxt.setText(accountInfo.getRewards() + "");
			leftTxt.setText(accountInfo.getAmount().toString());
			totalAmountTxt.setText(accountInfo.getTotalTransAmt().toString());
			// Keeps only the first ten characters of a longer stored value, which is the
			// yyyy-MM-dd part that okPressed parses.
			deadLineTxt
					.setText(accountInfo.getDeadLine().length() > 10 ? accountInfo
							.getDeadLine().substring(0, 10)
							: accountInfo.getDeadLine());
		}
	}

	protected Point getInitialSize() {
		return new Point(300, 300);
	}

	/**
	 * Centres the dialog on the active workbench window; with that window at x 100 and width 900,
	 * x is 100 + (900 - 300) / 2 = 400.
	 */
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		int x = shell.getLocation().x
				+ (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y
				+ (shell.getBounds().height - getInitialSize().y) / 2;
		return new Point(x, y);
	}

}
