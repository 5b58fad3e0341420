/*
 * Dialog for adding or editing one spending-interval reward entry of a plan; an empty detailMsg
 * means a new interval, otherwise the dialog edits the entry it describes. createDialogArea builds
 * a three-column form and initValues fills it from detailMsg. On submit, okPressed checks the
 * bounds and value, builds an entry of the form start-end-type-value and merges it into the
 * "#"-separated rule string of rewardRule. The rule and then the plan are saved through the
 * services taken from ServiceFactory in the constructor. An info button, and the first call to
 * performAfterActivated, show an explanatory tooltip anchored to the toolbar.
 */
package com.veldanex.account.dialog;

import com.veldanex.account.Activator;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.Plan;
import com.veldanex.server.po.RewardRule;
import com.veldanex.server.service.CftPlanService;
import com.veldanex.server.service.CftRewardService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.PlanUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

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

public class RewardDetailDialog extends CMDialog {
	private ServiceFactory serviceFactory;
	//积分规则service
	private CftRewardService cftRewardService;
	//业务方案详情service
	private CftPlanService planService;
	//业务方案
	private Plan plan;
	//积分规则
	private RewardRule rewardRule;
	//积分区间规则详情：序号-下限-上限-计算规则-值，为空表示新增区间
	private String detailMsg;
	//优惠方案名称
	private Text planTxt;
	//消费区间下限
	private Text areaStartTxt;
	//消费区间上限
	private Text areaEndTxt;
	//积分计算规则
	private CMCombo typeCombo;
	//定额值或者比率值
	private Text valueTxt;
	/**
	 * Its text follows the selected rule type and is switched both by the combo listener and by
	 * initValues.
	 */
	CLabel valueLabel = null;
	
	/**
	 * Set by performAfterActivated so that the automatic tooltip appears only once per dialog
	 * instance.
	 */
	private boolean haveActivated;
	private Composite container;
	
	private ToolBar toolBar;

	public RewardDetailDialog(Shell parent,Plan plan,RewardRule rewardRule,String detailMsg) {
		super(parent);
		// RESIZE is OR-ed into the inherited style, so the other style bits are kept and the
		// dialog can still be resized.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.plan = plan;
		this.rewardRule = rewardRule;
		this.detailMsg = detailMsg;
		serviceFactory = ServiceFactory.getInstance();
		cftRewardService = serviceFactory.getCftRewardService();
		planService = serviceFactory.getCftPlanService();
	}	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		// The title tells adding from editing by the same test that okPressed uses to choose
		// between appending and replacing an entry.
		if (StringUtils.isEmpty(detailMsg)) {
			container.getShell().setText(plan.getName() + " -- 新增积分区间规则");
		}else {
			container.getShell().setText(plan.getName() + " -- 修改积分区间规则");
		}
		// Row one holds label, text and toolbar; every later row is a label plus one control
		// spanning the remaining two columns.
		container.setLayout(new GridLayout(3, false));
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		
		//第一行
		final CLabel rewardPlanLabel = new CLabel(container, SWT.NONE);
		rewardPlanLabel.setText("优惠方案名称");
		planTxt = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		planTxt.setLayoutData(gridData);
		toolBar = new ToolBar(container, SWT.FLAT);
		toolBar.setLayoutData(new GridData());
		ToolItem infoBtn = new ToolItem(toolBar, SWT.NONE);
		infoBtn.setToolTipText("点击查看规则说明");
		// An image created from a descriptor holds a native resource, so it is disposed by the
		// listener below together with the tool item.
		final Image infoImage = Activator.getImageDescriptor("icons/message_info.gif").createImage();
		infoBtn.setImage(infoImage);
		// 图片随按钮一起释放
		infoBtn.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				infoImage.dispose();
			}
		});
		infoBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showToolTip();
			}
		});
		
		GridData hs2GD = new GridData(GridData.FILL_HORIZONTAL);
		hs2GD.horizontalSpan = 2;
		//第二行
		final CLabel areaStartLabel = new CLabel(container, SWT.NONE);
		areaStartLabel.setText("消费区间下限");
		areaStartTxt = new Text(container, SWT.BORDER);
		// Each control gets its own copy of the GridData, since a layout keeps its cache in it.
		areaStartTxt.setLayoutData(hs2GD);
		//第三行
		final CLabel areaEndLabel = new CLabel(container, SWT.NONE);
		areaEndLabel.setText("消费区间上限");
		areaEndTxt = new Text(container, SWT.BORDER);
		areaEndTxt.setLayoutData(GridDataFactory.copyData(hs2GD));
		//第四行
		final CLabel typeLabel = new CLabel(container, SWT.NONE);
		typeLabel.setText("积分计算规则");
		
		ComboItem[] typeItems = ComboItemList.getPlanType();
		typeCombo = new CMCombo(container, SWT.READ_ONLY, typeItems, true);
		// Index 0 is the default, matching the fixed-amount label text set on valueLabel further
		// down.
		typeCombo.select(0);
		typeCombo.setLayoutData(GridDataFactory.copyData(hs2GD));
		typeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Index 0 is the fixed-amount rule and index 1 the rate rule; okPressed stores
				// them as type codes 1 and 2.
				if (typeCombo.getSelectionIndex() == 0) {
					valueLabel.setText("定额值");
				}else if (typeCombo.getSelectionIndex() == 1) {
					valueLabel.setText("比率值");
				}
			}
		});
		//第五行
		valueLabel = new CLabel(container, SWT.NONE);
		valueLabel.setText("定额值");
		
		valueTxt = new Text(container, SWT.BORDER);
		valueTxt.setLayoutData(GridDataFactory.copyData(hs2GD));
		// Runs last, because it writes into every control built above.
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
		// Accepts "0" or a positive integer without leading zeros, so "50" passes and "05" or "-1"
		// is rejected.
		if (StringUtils.isEmpty(areaStart) || !areaStart.matches("(^[1-9]\\d*$)|0")) {
			MsgDialog.openInformation(null, "输入提示", "请输入积分区间的起始点，必须为整数");
			areaStartTxt.forceFocus();
			return;
		}
		String areaEnd = areaEndTxt.getText();
		// The end must be a positive integer or "*"; unlike the start, "0" is rejected here.
		if (StringUtils.isEmpty(areaEnd) || !areaEnd.matches("(^[1-9]\\d*$)|\\*")) {
			MsgDialog.openInformation(null, "输入提示", "请输入积分区间的结束点，必须为整数或者*，*代表无限");
			areaEndTxt.forceFocus();
			return;
		}
		
		// "*" marks an unbounded end, so no ordering check is possible or needed.
		if (!areaEnd.equals("*")) {
			// Both strings have passed the digit-only patterns; compared as BigDecimal, so a
			// bound of any length is compared without overflow.
			if (new BigDecimal(areaStart).compareTo(new BigDecimal(areaEnd)) >= 0) {
				MsgDialog.openInformation(null, "输入提示", "请输入积分区间的结束点，结束点必须大于起始点");
				areaEndTxt.forceFocus();
				return;
			}
		}

		
		String value = valueTxt.getText();
		// The accepted value format depends on the rule type, so the check branches on the combo
		// index.
		if (typeCombo.getSelectionIndex() == 0) {
			if (StringUtils.isEmpty(value) || !value.matches("(^[1-9]\\d*$)|0")) {
				MsgDialog.openInformation(null, "输入提示", "请输入商铺积分定额，必须为整数");
				valueTxt.forceFocus();
				return;
			}
		}else if (typeCombo.getSelectionIndex() == 1) {
			// Accepts "1" or zeros with at most two decimals: "0", "0.25" and "0.5" pass, while
			// "0.125", "1.0" and ".5" are rejected.
			if (StringUtils.isEmpty(value) || !value.matches("(^[0]+(\\.\\d{1,2})?$)|1")) {
				MsgDialog.openInformation(null, "输入提示", "请输入商铺积分比例，积分比率为0-1之间的数值(最多两位小数)，1为不打折");
				valueTxt.forceFocus();
				return;
			}
		}
		
		
		//积分规则对象不存在时新建并关联到方案
		if (rewardRule == null) {
			// A plan without a rule gets a new one that is linked to it, so both saves below
			// persist the link.
			rewardRule = new RewardRule();
			rewardRule.setRuleName(plan.getName() + " -- 积分规则");
			rewardRule.setCreateTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			plan.setRewardRule(rewardRule);
		}
		
		StringBuffer newDetail = new StringBuffer();
		// For start 0, end 50, fixed amount (index 0) and value 20 the entry is "0-50-1-20".
		newDetail.append(areaStart)
		.append("-").append(areaEnd)
		.append("-").append(typeCombo.getSelectionIndex()+1)
		.append("-").append(value);
		
		if (StringUtils.isEmpty(detailMsg)) {
			//新增积分区间
			String temp = StringUtils.trimToEmpty(rewardRule.getRewardRule()) + newDetail.toString();
			rewardRule.setRewardRule(PlanUtil.buildArraysOrderByInterval(temp));
			
		}else if (StringUtils.isNotEmpty(detailMsg)) {
			//编辑积分区间
			String num = detailMsg.split("-")[0];
			
			String[] details = rewardRule.getRewardRule().split("#");
			details[Integer.parseInt(num)] = newDetail.toString();
			
			StringBuffer newRewardRule = new StringBuffer();
			for (String temp : details) {
				// Every entry, the last one included, is followed by "#" when the string is
				// rebuilt.
				newRewardRule.append(temp).append("#");
			}
			rewardRule.setRewardRule(PlanUtil.buildArraysOrderByInterval(newRewardRule.toString()));
		}
		// The rule is saved before the plan that refers to it; super.okPressed closes the dialog
		// only after both calls return, and a failed validation returns early and leaves it open.
		cftRewardService.saveReward(rewardRule);
		planService.savePlan(plan);
		super.okPressed();
	}
	
	private void initValues() {
		planTxt.setText(plan.getName());
		if (StringUtils.isNotEmpty(detailMsg)) {
			// Fields 1 to 4 are start, end, type code and value; field 0 is only the position that
			// okPressed uses.
			String[] detail = detailMsg.split("-");
			areaStartTxt.setText(detail[1]);
			areaEndTxt.setText(detail[2]);
			
			// Type code 1 or 2 maps back to combo index 0 or 1, the reverse of the +1 applied when
			// the entry is built.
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
		// Centres the dialog on the active workbench window: a window at x=100 that is 1000 wide
		// gives 100 + (1000 - 300) / 2 = 450.
		int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x )/2;
		int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y )/2;
		return new Point(x, y);
	}
	
	private void showToolTip() {
		// The tooltip content is carried in an Overview whose summary is HTML: an example table of
		// four intervals and the rewards it yields.
		Overview view = new Overview();
		
		view.setSummary(
				"<font color=\"blue\">例：</font><br/>" +
				"<table style=\"border:1px solid blue;border-collapse:collapse\">" +
				"<td style=\"border:1px solid blue\" align=\"center\">消费区间下限</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">消费区间上限</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">计算规则</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">值</td>" +
				"</tr>" +
				"<tr>" +
				"<td style=\"border:1px solid blue\" align=\"center\">0</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">50</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">按定额计算</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">20</td>" +
				"</tr>" +
				"<tr>" +
				"<td style=\"border:1px solid blue\" align=\"center\">50</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">200</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">按定额计算</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">50</td>" +
				"</tr>" +
				"<tr>" +
				"<td style=\"border:1px solid blue\" align=\"center\">200</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">500</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">按定额计算</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">200</td>" +
				"</tr>" +
				"<tr>" +
				"<td style=\"border:1px solid blue\" align=\"center\">500</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">*</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">按定额计算</td>" +
				"<td style=\"border:1px solid blue\" align=\"center\">500</td>" +
				"</tr>" +
				"</table><br/>" +
				"<font color=\"blue\">如按照上图中的方式进行设定:</font><br/>" +
				"(1)当交易金额小于50元时，返还客户20积分;<br/>" +
				"(2)当交易金额大于等于50元，且小于200元时，返还客户50积分;<br/>" +
				"(3)当交易金额大于等于200元，且小于500元时，返还客户200积分;<br/>" +
				"(4)当交易金额大于等于500元时，返还客户500积分;"
				);
		// The tooltip is built on the dialog's container and shown at the toolbar that holds the
		// info button.
		OverviewToolTip toolTip = new OverviewToolTip(container,view);
		toolTip.show(toolBar);
	}
	
	protected void performAfterActivated() {
		// The flag makes the tooltip pop up automatically only on the first call; later calls do
		// nothing, while the info button can still show it at any time.
		if (!haveActivated) {
			showToolTip();
			haveActivated = true;
		}
	}
}
