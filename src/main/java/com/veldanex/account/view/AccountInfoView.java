/*
 * Builds an account list view: a left panel of query inputs and modify/delete buttons beside a
 * check-box table whose rows are Object arrays holding an AccountInfo at index 0 and its Card at
 * index 1. createComposite lays out the widgets and then wires the table listeners, so it must run
 * before any handler fires. A right click selects the row under the pointer and rebuilds a popup
 * whose items depend on the account's status, its deadline, the card's use type and whether the
 * dining bundle is installed. initQuery checks the range inputs and, only when all pass, stores
 * the criteria map in the inherited obj field; initNew, initModify and initDelete open the account
 * dialog or remove rows through cftBaseService.
 */
package com.veldanex.account.view;

import com.veldanex.account.dialog.AccountInfoDialog;
import com.veldanex.account.provider.AccountTableLabelProvider;
import com.veldanex.account.provider.ContentProvider;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.transaction.dialog.CardChargeDialog;
import com.veldanex.transaction.dialog.CardRewardsDialog;
import com.veldanex.transaction.view.SaleView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.CMViewPart;

/**
 * Relies on fields inherited from CMViewPart, namely composite, table, tableViewer, the buttons,
 * operateGroup, allCheckColumn, po, readOnlyFlag, obj and cftBaseService, which this class assigns
 * or reads but does not declare.
 */
public class AccountInfoView extends CMViewPart {

	private Text queryNameTxt;			// 账号
	private CMCombo queryAccountStatusCombo;	// 账户状态
	private CMCombo queryUseTypeCombo;	    // 账户用途
	
	/**
	 * Each range pair is read as text in initQuery; the reward pair is parsed as Integer and the
	 * balance and transaction pairs as Double.
	 */
	private Text queryRewardStart;
	private Text queryRewardEnd;
	private Text queryAmountStart;
	private Text queryAmountEnd;
	private Text queryTransAmtStart;
	private Text queryTransAmtEnd;

	// 右键菜单
	private Menu rightMouseMenu;
	
	/**
	 * Set once in the constructor; when true, createMenu never adds the purchase item.
	 */
	private boolean haveDiningPlugin;
	
	/**
	 * Assigns the inherited cftBaseService, which initDelete later uses; Platform.getBundle
	 * returns null when the named bundle is not installed, so the dining flag is fixed for the
	 * life of the view.
	 */
	public AccountInfoView() {
		super();
	
		/*******接口,抽象方法调用实现其在本类的实例化********/
		cftBaseService = serviceFactory.getCftAccountService();
		
		// 判断有没有安装餐饮插件
		haveDiningPlugin = Platform.getBundle("cftcard.dining") != null;

	}

	public void createComposite(Composite parent) {

		// 创建Composite
		composite = new CMComposite(parent, SWT.CENTER, true);
		// The outer grid has two columns: the 250-pixel-wide left panel with the query and
		// operation groups, then the table filling the remaining space. The table listeners are
		// attached last, once table exists.
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 创建左边的Composite
		CMComposite btnComp = new CMComposite(composite, SWT.NONE, true);
		GridLayout btnGridLayout= new GridLayout();
		btnGridLayout.numColumns = 1;
		btnComp.setLayout(btnGridLayout);
		GridData compGd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.FILL_VERTICAL);
		compGd.widthHint = 250;
		btnComp.setLayoutData(compGd);
		
		// 创建查询的Group
		Group queryGroup = new Group(btnComp, SWT.NONE);
		queryGroup.setBackgroundMode(SWT.INHERIT_FORCE);
		queryGroup.setText("查询");
		GridLayout queryGridLayout = new GridLayout();
		// Three columns: for name, use type and status, a label plus a control spanning two
		// columns; for each range, a full-width label row followed by start text, dash label and
		// end text.
		queryGridLayout.numColumns = 3;
		queryGroup.setLayout(queryGridLayout);
		queryGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// This GridData spans 2 of the 3 query columns so each text or combo fills the row beside
		// its label; the name field and both combos each get their own copy of it.
		GridData queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		/*创建标签控件,账号*/
		queryGroupGridData.horizontalSpan = 2;
		Label queryLabel = new Label(queryGroup, SWT.NONE);	
		queryLabel.setText("账号");
		// 创建单行Text控件,名称
		queryNameTxt = new Text(queryGroup, SWT.BORDER);
		queryNameTxt.setLayoutData(queryGroupGridData);
		/*创建标签控件, 卡用途*/
		Label queryUseType = new Label(queryGroup, SWT.NONE);
		queryUseType.setText("卡用途");
		// 创建下拉列表控件
		ComboItem[] cardUseTypeItems = ComboItemList.getCardUses();
		queryUseTypeCombo = new CMCombo(queryGroup, SWT.READ_ONLY, cardUseTypeItems , true);
		// Index 0 is preselected; initQuery adds no key for a combo whose selected item has an
		// empty value.
		queryUseTypeCombo.select(0);
		queryUseTypeCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		/*创建标签控件, 账户状态*/
		Label queryCardStatus = new Label(queryGroup, SWT.NONE);
		queryCardStatus.setText("账户状态");
		// 创建下拉列表控件
		ComboItem[] cardStatusItems = ComboItemList.getAccountInfoStatus();
		queryAccountStatusCombo = new CMCombo(queryGroup, SWT.READ_ONLY, cardStatusItems , true);
		queryAccountStatusCombo.select(0);
		queryAccountStatusCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));

		// A fresh GridData spanning all three columns puts each range label on its own row; SWT
		// layout data must not be shared between controls, hence the copies for the next two
		// labels.
		queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroupGridData.horizontalSpan = 3;
		Label queryReward = new Label(queryGroup, SWT.NONE);
		queryReward.setText("积分区间");	
		queryReward.setLayoutData(queryGroupGridData);
		queryRewardStart = new Text(queryGroup, SWT.BORDER);
		Label tempLabel = new Label(queryGroup, SWT.NONE);
		tempLabel.setText(" - ");
		queryRewardEnd = new Text(queryGroup, SWT.BORDER);

		Label queryAmount = new Label(queryGroup, SWT.NONE);
		queryAmount.setText("余额区间");	
		queryAmount.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		queryAmountStart = new Text(queryGroup, SWT.BORDER);
		tempLabel = new Label(queryGroup, SWT.NONE);
		tempLabel.setText(" - ");
		queryAmountEnd = new Text(queryGroup, SWT.BORDER);

		Label queryTransAmt = new Label(queryGroup, SWT.NONE);
		queryTransAmt.setText("总交易额区间");	
		queryTransAmt.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		queryTransAmtStart = new Text(queryGroup, SWT.BORDER);
		tempLabel = new Label(queryGroup, SWT.NONE);
		tempLabel.setText(" - ");
		queryTransAmtEnd = new Text(queryGroup, SWT.BORDER);

		/*创建查询按钮*/
		queryBtn = new Button(queryGroup, SWT.NONE);
		queryBtn.setText("查询");
		
		// 创建操作的Group
		operateGroup = new Group(btnComp, SWT.NONE);
		operateGroup.setText("操作");
		GridLayout operateGridLayout = new GridLayout();
		operateGridLayout.numColumns = 2;
		operateGroup.setLayout(operateGridLayout);
		GridData operateGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		operateGroup.setLayoutData(operateGroupGridData);
		modifyBtn = new Button(operateGroup, SWT.PUSH);
		modifyBtn.setText("修改");
		deleteBtn = new Button(operateGroup, SWT.NONE);
		deleteBtn.setText("删除");

		// 成员变量初始化
		tableViewer = new TableViewer(composite, SWT.BORDER 
				| SWT.MULTI | SWT.FULL_SELECTION | SWT.CHECK);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// 创建Table，获取列头全选的Checkbox
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER,
				false, 50, "全选");
		
		// Zero width keeps the ID column in the table without showing it.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 140, "账号",
					po, "a.accountNo", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "卡用途",
					po, "c.useTypeId", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "积分",
				po, "a.rewards", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "余额",
				po, "a.amount", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "总计消费金额",
				po, "a.totalTransAmt", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "卡消费金额",
				po, "a.cardTransAmt", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "现金消费金额",
				po, "a.cashTransAmt", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "账户状态",
				po, "a.status", this);

		tableViewer.setLabelProvider(new AccountTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		// 为所有查询输入框设置背景颜色
		Color controlColor = Display.getDefault()
				.getSystemColor(SWT.COLOR_WHITE);
		queryNameTxt.setBackground(controlColor);
		queryAccountStatusCombo.setBackground(controlColor);
		queryUseTypeCombo.setBackground(controlColor);
		
		queryRewardStart.setBackground(controlColor);
		queryRewardEnd.setBackground(controlColor);
		queryAmountStart.setBackground(controlColor);
		queryAmountEnd.setBackground(controlColor);
		queryTransAmtStart.setBackground(controlColor);
		queryTransAmtEnd.setBackground(controlColor);

		buildTableListener();
	}

	// 为表格创建右键菜单事件
	private void buildTableListener() {

		table.addListener(SWT.MenuDetect, new Listener() {
			
			public void handleEvent(Event e) {
				// MenuDetect comes before the popup shows: the clicked row is selected and the popup
				// rebuilt for it on every right click, and not at all in read-only mode.
				TableItem item = table.getItem(table.toControl(e.x, e.y));
				// When the click lands on empty space, item is null and the earlier selection is
				// kept, so the menu is built for whichever row was selected before.
				if (item != null) {
					table.setSelection(item);
				}
				if (!readOnlyFlag) {
					// The index is read after the setSelection above, so the menu matches the
					// clicked row; the null check stops the menu from being built when no element
					// comes back.
					Object[] obj = (Object[])tableViewer.getElementAt(table.getSelectionIndex());
					if (obj == null) {
						return;
					}
					final AccountInfo accountInfo = (AccountInfo)obj[0];
					final Card card = (Card)obj[1];
					createMenu(accountInfo, card);
				}
			}
		});

		// A double click opens the same dialog as the View menu item, with the flag true, for the
		// selected row; unlike the popup it is not blocked in read-only mode.
		table.addMouseListener(new MouseAdapterForTable(tableViewer){

			// 按账户查看
			public void mouseDoubleClick(MouseEvent e) {
				Object[] obj = (Object[])tableViewer.getElementAt(table.getSelectionIndex());
				if (obj == null) {
					return;
				}
				final AccountInfo accountInfo = (AccountInfo)obj[0];
				AccountInfoDialog accountInfoDialog = new AccountInfoDialog(table.getShell(), accountInfo, true);
				accountInfoDialog.open();
			}
		});
	}

	// 创建右键菜单
	private void createMenu(final AccountInfo accountInfo, final Card card) {

		// A new Menu replaces the table's previous one, which is disposed, each time, so items
		// always reflect the account that was clicked.
		if (rightMouseMenu != null) {
			rightMouseMenu.dispose();
		}
		// The popup is parented to the view's shell and set as the table's menu inside the
		// MenuDetect handler, so SWT shows this freshly built menu.
		rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
		table.setMenu(rightMouseMenu);

		MenuItem view = new MenuItem(rightMouseMenu, SWT.PUSH);
		view.setText("查看");
		view.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				AccountInfoDialog accountInfoDialog = new AccountInfoDialog(table.getShell(), accountInfo, true);
				accountInfoDialog.open();
			}
		});

		// The deadline is parsed as yyyy-MM-dd, giving midnight of that day, so a deadline equal
		// to the current date is already before now and counts as expired. If parsing fails, the
		// stack trace is printed and the flag stays false, so the account is treated as not
		// expired.
		boolean overDeadLineFlag = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			 Date cardExpireDate = sdf.parse(accountInfo.getDeadLine());
			 if (cardExpireDate.before(new Date())){
				 overDeadLineFlag = true; 
			 }
	
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
		// Rewards exchange and charge are offered only for status "0" accounts that are not
		// expired; otherwise the menu holds only the View item.
		if ("0".equals(accountInfo.getStatus()) && !overDeadLineFlag) {
			
			MenuItem rewardBuy = new MenuItem(rightMouseMenu, SWT.PUSH);
				rewardBuy.setText("换购");
				rewardBuy.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						CardRewardsDialog cardRewardsDialog = new CardRewardsDialog(
								table.getShell(), 
								accountInfo.getAccountNo(), 
								"");
						cardRewardsDialog.open();
					}
				});
				
			MenuItem charge = new MenuItem(rightMouseMenu, SWT.PUSH);
				charge.setText("充值");
				charge.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						CardChargeDialog cardChargeDialog = new CardChargeDialog(
								table.getShell(), 
								accountInfo.getAccountNo());
						cardChargeDialog.open();
					}
				});			

			// Purchase appears only when the dining bundle is absent and the card's use type id is
			// "1".
			if (!this.haveDiningPlugin) {
				if (card.getUseTypeId().equals("1") ){
					MenuItem buy = new MenuItem(rightMouseMenu, SWT.PUSH);
					buy.setText("购买");
					buy.addListener(SWT.Selection, new Listener() {
						public void handleEvent(Event event) {
							// Opens or activates SaleView in the active page, hands it the clicked
							// Card, then calls show; a PartInitException from showView is printed
							// and the card is not passed.
							IWorkbenchPage workbenchPage = PlatformUI
									.getWorkbench()
									.getActiveWorkbenchWindow()
									.getActivePage();

							try {
								SaleView saleView = (SaleView)workbenchPage
										.showView(SaleView.class.getName());
								saleView.sendValueByAccountList(card);
				
								// 显示UI视图
								saleView.show();
				
							} catch (PartInitException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Passes a null account and the false flag, unlike the view actions, which pass an account and
	 * true.
	 */
	protected void initNew() {
		/*创建并打开添加页面**/
		AccountInfoDialog accountInfoDialog = new AccountInfoDialog(table.getShell(), null, false);
		accountInfoDialog.open();
	}

	/**
	 * Only the first selected row is edited, and it opens with the false flag.
	 */
	protected void initModify(Object[] selectedRows) {
		/*创建并打开修改页面**/
		Object[] obj = (Object[]) selectedRows[0];
		AccountInfo accountInfo = (AccountInfo) obj[0];
		AccountInfoDialog accountInfoDialog = new AccountInfoDialog(table.getShell(), accountInfo, false);
		accountInfoDialog.open();
	}

	/**
	 * Builds the criteria map only from non-empty inputs, so blank fields add no key. Nothing is
	 * queried here; the map becomes the inherited obj only at the end.
	 */
	protected void initQuery() {
		
		/*1. 设置查询条件**/
		Map<String, String> queryMap = new HashMap<String, String>();
		
		// 账号
		String name = queryNameTxt.getText();
		if (StringUtils.isNotEmpty(name)) {
			queryMap.put("accountNo", name);
		}

		// 卡用途
		String cardUseType = queryUseTypeCombo.getComboItem()
				.getValue();
		if (StringUtils.isNotEmpty(cardUseType)) {
			// The use-type value is stored under the key subjectId.
			queryMap.put("subjectId", cardUseType);
		}

		// 账号状态
		String accountStatus = queryAccountStatusCombo.getComboItem()
				.getValue();
		if (StringUtils.isNotEmpty(accountStatus)) {
			queryMap.put("status", accountStatus);
		}

		// 积分区间
		String rewardStart = queryRewardStart.getText();
		String rewardEnd   = queryRewardEnd.getText();
		// If either bound is filled, both must parse. With start "100" and end empty,
		// Integer.valueOf("") throws and the warning is shown; with 100 and 50 the start exceeds
		// the end and the information dialog appears; equal bounds pass. Any failure returns
		// before obj is assigned, so the previously saved criteria stay in place.
		if (StringUtils.isNotEmpty(rewardStart)
				||StringUtils.isNotEmpty(rewardEnd)) {

			try {
				if (Integer.valueOf(rewardStart) > Integer.valueOf(rewardEnd)){
					MsgDialog.openInformation(null, "积分区间提示", "积分区间截止应大于起始");
					return;
				}
			} catch (Exception e){
				MsgDialog.openWarning(null, "积分区间提示", "积分区间输入有误");
				return;
			}
			
			queryMap.put("rewardStart", rewardStart);
			queryMap.put("rewardEnd", rewardEnd);
		}

		// 余额区间
		String amountStart = queryAmountStart.getText();
		String amountEnd   = queryAmountEnd.getText();
		if (StringUtils.isNotEmpty(amountStart)
				||StringUtils.isNotEmpty(amountEnd)) {

			try {
				// Same rule as the reward range, but parsed as Double, so decimal bounds such as
				// 10.5 are accepted.
				if (Double.valueOf(amountStart) > Double.valueOf(amountEnd)){
					MsgDialog.openInformation(null, "余额区间提示", "余额区间截止应大于起始");
					return;
				}
			} catch (Exception e){
				MsgDialog.openWarning(null, "余额区间提示", "余额区间输入有误");
				return;
			}

			queryMap.put("amountStart", amountStart);
			queryMap.put("amountEnd", amountEnd);
		}

		// 总交易额区间
		String transAmtStart = queryTransAmtStart.getText();
		String transAmtEnd   = queryTransAmtEnd.getText();
		if (StringUtils.isNotEmpty(transAmtStart)
				||StringUtils.isNotEmpty(transAmtEnd)) {

			try {
				// Same check again for total transaction amount; with start 200 and end 150 the
				// information dialog appears and the query criteria are left unchanged.
				if (Double.valueOf(transAmtStart) > Double.valueOf(transAmtEnd)){
					MsgDialog.openInformation(null, "交易金额提示", "交易金额截止应大于起始");
					return;
				}
			} catch (Exception e){
				MsgDialog.openWarning(null, "交易金额提示", "交易金额输入有误");
				return;
			}

			queryMap.put("transAmtStart", transAmtStart);
			queryMap.put("transAmtEnd", transAmtEnd);
		}
		
		// 2. 保存查询条件
		obj = queryMap;
	}

	/**
	 * Each selected row is removed through the service and then from the viewer, one row at a
	 * time. The fixed success text is returned once the loop completes; an exception from remove
	 * propagates and stops the loop with earlier rows already removed.
	 */
	protected String initDelete(Object[] selectedRows) {

		for (int i = 0;i < selectedRows.length; i++) {
			Object[] objArry = (Object[]) selectedRows[i];
			final AccountInfo accountInfo = (AccountInfo) objArry[0];
			cftBaseService.remove(accountInfo);
			tableViewer.remove(accountInfo);
		}
		return "删除成功！";
	}
}
