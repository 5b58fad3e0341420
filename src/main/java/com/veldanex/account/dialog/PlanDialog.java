/*
 * Creates, edits or displays a pricing plan: its name and the calculation type of its discount
 * rule. The constructor's plan and isView choose the mode. isView gives a disabled, display-only
 * form with a single close button; a non-null plan means editing; null means creating. okPressed
 * validates the input, creates a Plan and DiscountRule when they are missing, saves the rule
 * before the plan, and leaves the result available through getPlan.
 */
package com.veldanex.account.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.Plan;
import com.veldanex.server.service.CftPlanService;
import com.veldanex.server.service.DiscountRuleService;
import com.veldanex.server.service.ServiceFactory;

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

public class PlanDialog extends CMDialog {
	private ServiceFactory serviceFactory;
	private CftPlanService planService;
	private DiscountRuleService discountService;
	private Composite container;
	private Text planTxt;
	private CMCombo discountRuleTypeCombo;
	private Plan plan;
	private boolean isView;
	private boolean fromPlanView;
	
	public PlanDialog(Shell parent, Plan plan, boolean isView) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.plan = plan;
		serviceFactory = ServiceFactory.getInstance();
		planService = serviceFactory.getCftPlanService();
		discountService = serviceFactory.getDiscountRuleService();
		this.isView = isView;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		container = (Composite) super.createDialogArea(parent);
		// isView is checked first, so a plan in view mode always gets the display-only title.
		if (isView) {
			container.getShell().setText(plan.getName() + " -- "+ "查看方案");
		}else if(plan != null) {
			container.getShell().setText(plan.getName() + " -- "+ "修改方案");
		}else {
			container.getShell().setText("新增方案");
		}
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		
		CLabel clientLabel = new CLabel(container, SWT.NONE);
		clientLabel.setText("方案名称");
		
		planTxt = new Text(container, SWT.BORDER);
		planTxt.setText("");
		planTxt.setTextLimit(20);
		planTxt.setLayoutData(gridData);
		
		CLabel discountRuleType = new CLabel(container, SWT.NONE);
		discountRuleType.setText("打折计算规则");
		
		ComboItem[] ruleTypeItems = ComboItemList.getDiscountRuleType();
		discountRuleTypeCombo = new CMCombo(container, SWT.READ_ONLY, ruleTypeItems, false);

		// Disabling happens before initValues, which still fills the controls programmatically so
		// the view shows the stored values.
		if (isView) {
			disableChildren(container);
		}
		
		initValues();
		return container;
	}
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		// In view mode only a close button exists, so okPressed cannot run.
		if (isView) {
			createButton(parent, IDialogConstants.CANCEL_ID, "完成", false);
		}else if(plan != null){
			createButton(parent, IDialogConstants.OK_ID, "修改", true);
			createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
		}else{
			createButton(parent, IDialogConstants.OK_ID, "新增", true);
			createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
		}
		
	}

	@Override
	protected void okPressed() {
		
		String planName = planTxt.getText();
		if (StringUtils.isEmpty(planName)) {
			MsgDialog.openInformation(null, "输入提示", "请输入方案名称");
			planTxt.forceFocus();
			return;
		}
		if (!planName.matches("^[\u4e00-\u9fa5A-Za-z0-9-_]+$")) {
			MsgDialog.openInformation(null, "输入提示", "方案名称输入错误，不能包含非法字符");
			return;
		}
		
		ComboItem discountRuleTypeCom = discountRuleTypeCombo.getComboItem();
		// An empty item value means no calculation type was chosen.
		if (StringUtils.isEmpty(discountRuleTypeCom.getValue())) {
			MsgDialog.openInformation(null, "输入提示", "请选择打折区间计算规则");
			return;
		}

		
		// A new plan is stamped with today's date as yyyy-MM-dd; an existing plan keeps its
		// creation time.
		if (plan == null) {
			plan = new Plan();
			plan.setCreateTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		}
		plan.setName(planName);
		DiscountRule discountRule = plan.getDiscountRule();
		// A missing rule is created with a name derived from the plan name and attached to the
		// plan, so the rule is saved first and the plan then refers to it.
		if (discountRule == null) {
			discountRule = new DiscountRule();
			discountRule.setRuleName(plan.getName() + " - 打折规则");
			discountRule.setCreateTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			plan.setDiscountRule(discountRule);
		}
		discountRule.setRuleType(discountRuleTypeCom.getValue());
		discountService.saveOrUpdate(discountRule);
		planService.savePlan(plan);
		// The success message reuses the window title, so it reflects the add or edit mode chosen
		// in createDialogArea.
		MsgDialog.openInformation(null, "执行结果", container.getShell().getText() +"成功");
		
		super.okPressed();
	}

	private void initValues() {
		
		if (plan != null) {
			planTxt.setText(plan.getName());
			if (plan.getDiscountRule() != null) {
				ComboItem[] ruleTypeItems = ComboItemList.getDiscountRuleType();
				// Selects the combo entry whose value equals the stored rule type; if none
				// matches, the combo keeps its initial selection.
				for (int i = 0 ;i < ruleTypeItems.length; i++) {
					ComboItem item = ruleTypeItems[i];
					if (item.getValue().equals(plan.getDiscountRule().getRuleType())) {
						discountRuleTypeCombo.select(i);
					}
				}
			}else{
				return;
			}
			
		}
		
		
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(300, 200);
	}
	
	@Override
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		int x = shell.getLocation().x + (shell.getBounds().width - this.getInitialSize().x)/2;
		int y = shell.getLocation().y + (shell.getBounds().height - this.getInitialSize().y)/2;
		return new Point(x, y);
	}

	/**
	 * After a successful OK this returns the saved plan, including one newly created by okPressed.
	 */
	public Plan getPlan() {
		return plan;
	}
}
