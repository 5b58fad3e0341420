/*
 * Edits one interval entry of a plan's discount rule. The dialog collects a lower bound, an upper
 * bound (or * for no limit), a calculation type and a value, writes them into the rule's
 * '#'-separated rule string and saves the rule through CftDiscountPlanService. An empty detailMsg
 * means a new entry is appended. Otherwise detailMsg carries an existing entry prefixed by its
 * index: initValues loads it into the fields and okPressed overwrites that entry in place. A help
 * tooltip with a worked example table opens from the info button, and also once on the dialog's
 * first activation.
 */
package com.veldanex.account.dialog;

import com.veldanex.account.Activator;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.Plan;
import com.veldanex.server.service.CftDiscountPlanService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.PlanUtil;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.eclipse.equinox.internal.p2.discovery.model.Overview;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

public class DiscountDetailDialog extends CMDialog {
	private ServiceFactory serviceFactory;
	private CftDiscountPlanService cftDiscountService;
	private Plan plan;
	private DiscountRule discountRule;
	/**
	 * Empty for a new entry, otherwise "index-start-end-type-value", where index is the entry's
	 * position in the rule string after splitting on '#'; for example "1-50-200-2-0.98".
	 */
	private String detailMsg;
	private Text planTxt;
	private Text areaStartTxt;
	private Text areaEndTxt;
	private CMCombo typeCombo;
	private Text valueTxt;
	CLabel valueLabel = null;
	
	
	private Composite container;
	private ToolBar toolBar;
	
	/**
	 * Set after the first activation so performAfterActivated shows the help tooltip only once per
	 * dialog instance.
	 */
	private boolean haveActivated;
	public DiscountDetailDialog(Shell parent, Plan plan, DiscountRule discountRule, String detailMsg) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.plan = plan;
		this.discountRule = discountRule;
		this.detailMsg = detailMsg;
		serviceFactory = ServiceFactory.getInstance();
		cftDiscountService = serviceFactory.getCftDiscountPlanService();
	 
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		// The window title follows detailMsg: empty means adding an entry, anything else means
		// editing one.
		if (StringUtils.isEmpty(detailMsg)) {
			container.getShell().setText(plan.getName() + " -- "+ "新增打折区间规则");
		}else {
			container.getShell().setText(plan.getName() + " -- "+ "修改打折区间规则");
		}
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		
		CLabel discountPlanLabel = new CLabel(container, SWT.NONE);
		discountPlanLabel.setText("优惠方案名称");
		
		planTxt = new Text(container, SWT.BORDER|SWT.READ_ONLY);
		planTxt.setTextLimit(20);
		planTxt.setLayoutData(gridData);
		
		toolBar = new ToolBar(container,SWT.FLAT);
		toolBar.setLayoutData(new GridData());
		ToolItem infoBtn = new ToolItem(toolBar, SWT.NONE);
		infoBtn.setToolTipText("点击查看规则说明");
		final Image infoImage = Activator.getImageDescriptor("icons/message_info.gif").createImage();
		infoBtn.setImage(infoImage);
		// 图片随按钮一起释放
		infoBtn.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				infoImage.dispose();
			}
		});
		infoBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showToolTip();
			}
		});
		
		
		GridData hs2GD = new GridData(GridData.FILL_HORIZONTAL);
		hs2GD.horizontalSpan = 2;
		
		CLabel areaStartLabel = new CLabel(container, SWT.NONE);
		// Rule type "1" labels the bounds as a spending interval and "2" as a points interval; any
		// other value leaves both labels blank.
		if ("1".equals(discountRule.getRuleType())) {
			areaStartLabel.setText("消费区间下限");
		}else if ("2".equals(discountRule.getRuleType())) {
			areaStartLabel.setText("积分区间下限");
		}
		areaStartTxt = new Text(container, SWT.BORDER);
		areaStartTxt.setLayoutData(hs2GD);
		
		CLabel areaEndLabel = new CLabel(container, SWT.NONE);
		if ("1".equals(discountRule.getRuleType())) {
			areaEndLabel.setText("消费区间上限");
		}else if ("2".equals(discountRule.getRuleType())) {
			areaEndLabel.setText("积分区间上限");
		}
		areaEndTxt = new Text(container, SWT.BORDER);
		areaEndTxt.setLayoutData(GridDataFactory.copyData(hs2GD));
		
		CLabel typeLabel = new CLabel(container, SWT.NONE);
		typeLabel.setText("打折计算规则");
		
		ComboItem[] typeItems = ComboItemList.getPlanType();
		typeCombo = new CMCombo(container, SWT.READ_ONLY, typeItems, true);
		// Index 0 matches the default value label set below; initValues may change both when
		// editing.
		typeCombo.select(0);
		typeCombo.setLayoutData(GridDataFactory.copyData(hs2GD));
		// The listener uses valueLabel, which is assigned a few lines later; this works because
		// selection events only arrive after createDialogArea has finished.
		typeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (typeCombo.getSelectionIndex() == 0) {
					valueLabel.setText("定额值");
				}else if (typeCombo.getSelectionIndex() == 1) {
					valueLabel.setText("比率值");
				}
			}
		});
		
		valueLabel = new CLabel(container, SWT.NONE);
		valueLabel.setText("定额值");
		
		valueTxt = new Text(container, SWT.BORDER);
		valueTxt.setLayoutData(GridDataFactory.copyData(hs2GD));
		
		
		// Must run after every widget exists, because it writes into all of them.
		initValues();
		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "提交", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}

	@Override
	protected void okPressed() {
		
		String areaStart = areaStartTxt.getText();
		// The lower bound must be "0" or a whole number without leading zeros; for example "50"
		// passes, while "050" and "5.5" are rejected.
		if (StringUtils.isEmpty(areaStart) || !areaStart.matches("(^[1-9]\\d*$)|0")) {
			MsgDialog.openInformation(null, "输入提示", "请输入打折区间的起始点，必须为整数");
			areaStartTxt.forceFocus();
			return;
		}
		
		String areaEnd = areaEndTxt.getText();
		// The upper bound uses the same digit rule but allows "*" instead of "0", so an interval
		// can end at 0 only through the ordering check below, which rejects it.
		if (StringUtils.isEmpty(areaEnd) || !areaEnd.matches("(^[1-9]\\d*$)|\\*")) {
			MsgDialog.openInformation(null, "输入提示", "请输入打折区间的结束点，必须为整数或者*，*代表无限");
			areaEndTxt.forceFocus();
			return;
		}
		
		// The numeric comparison runs only when the end is not "*", since "*" marks an open upper
		// bound and BigDecimal would throw on it. Both values already passed the digit-only
		// patterns, and BigDecimal takes a number of any length.
		if (!areaEnd.equals("*") && new BigDecimal(areaStart).compareTo(new BigDecimal(areaEnd)) >= 0) {
			MsgDialog.openInformation(null, "输入提示", "请输入打折区间的结束点，结束点必须大于起始点");
			areaEndTxt.forceFocus();
			return;
		}
		
		String value = valueTxt.getText();
		// Index 0 (fixed amount) accepts the same whole-number form as the lower bound.
		if (typeCombo.getSelectionIndex() == 0 && (StringUtils.isEmpty(value) || !value.matches("(^[1-9]\\d*$)|0"))) {
			MsgDialog.openInformation(null, "输入提示", "请输入卡打折定额，必须为整数");
			valueTxt.forceFocus();
			return;
		}
		// Index 1 (ratio) accepts "1", or zeros optionally followed by one or two decimals; "0.98"
		// and "0" pass, while "0.985" and "1.0" fail.
		if (typeCombo.getSelectionIndex() == 1 && (StringUtils.isEmpty(value) || !value.matches("(^[0]+(\\.\\d{1,2})?$)|1"))) {
			MsgDialog.openInformation(null, "输入提示", "请输入卡打折比例，打折比率为0-1之间的数值(最多两位小数)，1为不打折");
			valueTxt.forceFocus();
			return;
		}
		
		// Rule entry format: start-end-type-value#
		StringBuffer newDetail = new StringBuffer();
		newDetail.append(areaStart).append("-");
		newDetail.append(areaEnd).append("-");
		// The stored type code is the combo index plus one: index 0 becomes "1" and index 1
		// becomes "2", matching what initValues maps back. For example, bounds 50 and 200 with
		// ratio 0.98 produce "50-200-2-0.98#".
		newDetail.append(typeCombo.getSelectionIndex()+1).append("-");
		newDetail.append(value).append("#");
		
		if (StringUtils.isEmpty(detailMsg)) {
			// New entry: trimToEmpty lets an empty or null existing rule string start fresh, and
			// the combined string is passed through PlanUtil.buildArraysOrderByInterval before it
			// is stored.
			String temp = StringUtils.trimToEmpty(discountRule.getDiscountRule()) + newDetail.toString();
			discountRule.setDiscountRule(PlanUtil.buildArraysOrderByInterval(temp));
		}else if(StringUtils.isNotEmpty(detailMsg)){
			// Edit: the leading index from detailMsg picks which '#'-split entry is replaced;
			// newDetail is stripped of its trailing '#' so the rejoin loop adds exactly one per
			// entry.
			String num = detailMsg.split("-")[0];
			String[] details = discountRule.getDiscountRule().split("#");
			details[Integer.parseInt(num)] = newDetail.toString().split("#")[0];
			StringBuffer newDiscountRule = new StringBuffer();
			for (String temp : details) {
				newDiscountRule.append(temp).append("#");
			}
			discountRule.setDiscountRule(PlanUtil.buildArraysOrderByInterval(newDiscountRule.toString()));
		}
		// Saving happens only after all checks pass. Any failed check above returns early and
		// keeps the dialog open with focus on the bad field.
		cftDiscountService.saveDiscountPlan(discountRule);
		
		
		super.okPressed();
	}
	
	private void initValues() {
		
		planTxt.setText(plan.getName());
		
		if (StringUtils.isNotEmpty(detailMsg)) {
			// Fields 1 to 4 are start, end, type code and value; field 0 is the entry index and is
			// read only by okPressed.
			String[] detail = detailMsg.split("-");
			areaStartTxt.setText(detail[1]);
			areaEndTxt.setText(detail[2]);
			if ("1".equals(detail[3])) {
				typeCombo.select(0);
				valueLabel.setText("定额值");
			}else if ("2".equals(detail[3])) {
				typeCombo.select(1);
				valueLabel.setText("比率值");
			}
			valueTxt.setText(detail[4]);
			
			
		}

	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(300, 250);
	}
	
	@Override
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Centers the dialog on the active workbench window. For example, a window at x=100 with
		// width 1000 and a 300-wide dialog gives x = 100 + (1000 - 300)/2 = 450.
		int x = shell.getLocation().x + (shell.getBounds().width - this.getInitialSize().x)/2;
		int y = shell.getLocation().y + (shell.getBounds().height - this.getInitialSize().y)/2;
		return new Point(x, y);
	}
	private void showToolTip(){
		// Overview is used here only to carry an HTML summary, which OverviewToolTip shows
		// anchored to the info toolbar.
		Overview view = new Overview();
		
		view.setSummary("<font color=\"blue\">例：</font><br/>" +
				"<table style=\"border:1px solid blue;border-collapse:collapse\"><tr>" +
				"<td style=\"border:1px solid blue\" align=\"center\">消费区间下限</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">消费区间上限</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">计算规则</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">值</td></tr>" +
				"<tr><td style=\"border:1px solid blue\" align=\"center\">0</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">50</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">按比率计算</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">1</td></tr>" +
				"<tr><td style=\"border:1px solid blue\" align=\"center\">50</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">200</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">按比率计算</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">0.98</td></tr>" +
				"<tr><td style=\"border:1px solid blue\" align=\"center\">200</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">500</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">按比率计算</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">0.95</td></tr>" +
				"<tr><td style=\"border:1px solid blue\" align=\"center\">500</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">*</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">按比率计算</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">0.9</td></tr></table><br/>" +
				"<font color=\"blue\">如按照上图中的方式进行设定:</font><br/>" +
				"(1)当交易金额小于50元时，不进行优惠：;<br/>" +
				"(2)当交易金额大于等于50元，且小于200元时；如交易金额为:100,优惠后金额为:100*0.98=98元;<br/>" +
				"(3)当交易金额大于等于200元，且小于500元时；如交易金额为:400,优惠后金额为:400*0.95=380元;<br/>" +
				"(4)当交易金额大于等于500元时；如交易金额为:1000,优惠后金额为:1000*0.9=900元;" );
		
		OverviewToolTip toolTip = new OverviewToolTip(container, view);
		toolTip.show(toolBar);
	}
	@Override
	protected void performAfterActivated() {
		// Called on activation. The flag stops the tooltip from reopening each time the dialog
		// regains focus.
		if (!haveActivated) {
			showToolTip();
			haveActivated = true;
		}
	}
}
