/*
 * First page of the plan wizard: it collects a plan name and which of the two interval rule kinds
 * to set up, then saves the plan and picks the following page. Each name edit runs
 * validateAndDecorationNameText, which checks the name against format rules and against plans
 * already stored by name in the plan service, and sets the page's error message, completion flag
 * and field colour. The single Plan instance is shared state: it is created with its creation date
 * in the constructor, gets its name copied in by getPlan, and is saved by getNextPage.
 */
package com.veldanex.account.wizard;

import com.veldanex.server.po.Plan;
import com.veldanex.server.service.CftPlanService;
import com.veldanex.server.service.ServiceFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PlanNameWizardPage extends WizardPage {

	private Text nameText;
	private Button rewardCheck;
	private Button discountCheck;
	/**
	 * Built once per page; an empty id means it has not been stored yet, which changes how
	 * duplicate names are judged.
	 */
	private Plan plan;
	
	private CftPlanService planService;

	protected PlanNameWizardPage(String pageName) {
		super(pageName);
		setTitle("新增优惠方案");
		setMessage("请按提示设置优惠方案的具体内容");
		setPageComplete(false);
		plan = new Plan();
		// The creation date is fixed when the page object is built, as a four-digit year, month
		// and day joined by hyphens.
		plan.setCreateTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		planService = ServiceFactory.getInstance().getCftPlanService();
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Three columns: the name label plus a text spanning two columns, then checkbox, label and
		// red tip on each rule row.
		final GridLayout layout = new GridLayout(3, false);
		container.setLayout(layout);
		
		Label nameLabel =  new Label(container, SWT.NONE);
		nameLabel.setText("方案名：");
		nameLabel.setLayoutData(new GridData());
		
		GridData fill2GD = new GridData(GridData.FILL_HORIZONTAL);
		fill2GD.horizontalSpan = 2;
		nameText = new Text(container, SWT.BORDER);
		nameText.setTextLimit(20);
		nameText.setLayoutData(fill2GD);
		
		nameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				// Page completion tracks the name text, since every edit re-runs all three checks.
				validateAndDecorationNameText();
			}
			
		});
		
		final GridData rightAlignGd = new GridData();
		rightAlignGd.horizontalAlignment = SWT.END;
		rewardCheck = new Button(container, SWT.CHECK);
		rewardCheck.setLayoutData(rightAlignGd);
		Label rewardLabel = new Label(container, SWT.NONE);
		rewardLabel.setText("设置积分区间规则");
		Label rewardTipLabel = new Label(container, SWT.NONE);
		rewardTipLabel.setText("(根据消费时的消费总金额，给会员返回相应的积分)");
		rewardTipLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		rewardCheck.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Ticking a box only restores completion when the name passes; canFlipToNextPage
				// additionally requires a box to be ticked.
				if(validateAndDecorationNameText()) {
					setPageComplete(true);
				}
			}
		});
		
		discountCheck = new Button(container, SWT.CHECK);
		discountCheck.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		Label discountLabel = new Label(container, SWT.NONE);
		discountLabel.setText("设置打折区间规则");
		Label discountTipLabel = new Label(container, SWT.NONE);
		discountTipLabel.setText("(根据消费时的消费总金额，给会员一定的折扣优惠)");
		discountTipLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		discountCheck.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if(validateAndDecorationNameText()) {
					setPageComplete(true);
				}
			}
		});
		
		// The info icon only shows the uniqueness hint; the checks below do not change it.
		ControlDecoration controlDecoration = new ControlDecoration(nameText, SWT.TOP | SWT.RIGHT);
		controlDecoration.setDescriptionText("不能与现有方案名重复");
		FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
		controlDecoration.setImage(fieldDecoration.getImage());
		setControl(container);
	}
	
	/**
	 * Runs the checks in order and stops at the first failure, which sets an error, marks the page
	 * incomplete, paints the field red and returns false; on success it clears all three. The name
	 * lookup in the service runs only once the first two checks pass.
	 */
	private boolean validateAndDecorationNameText() {
		if(StringUtils.isEmpty(nameText.getText().trim())) {
			setErrorMessage("方案名称不能为空");
			setPageComplete(false);
			nameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			return false;
		}
		// The regex sees the untrimmed text, so " ab" passes the trimmed emptiness check but fails
		// here.
		if(!nameText.getText().matches("^[\u4e00-\u9fa5A-Za-z0-9]+$")) {
			setErrorMessage("方案名称应为字母、数字或汉字");
			setPageComplete(false);
			nameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			return false;
		}
		// The name is taken if another plan (not this one once saved) already uses it
		List<Plan> tempPlanList = planService.getPlanListByName(nameText.getText());
		// Example: a new plan with any match is rejected; a plan with id "7" whose first match
		// also has id "7" keeps its own name. Only the first match is compared.
		if((StringUtils.isEmpty(plan.getId()) && tempPlanList.size() > 0)
		   || (StringUtils.isNotEmpty(plan.getId()) && tempPlanList.size() > 0 
		   && !plan.getId().equals(tempPlanList.get(0).getId()))) {
			setErrorMessage("方案名已经存在，请重新输入");
			setPageComplete(false);
			nameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			return false;
		}
		setPageComplete(true);
		setErrorMessage(null);
		nameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		return true;
	}
	
	@Override
	public boolean canFlipToNextPage() {
		// The wizard asks this at every keystroke; it must not call getNextPage, which saves.
		return isPageComplete() && (rewardCheck.getSelection() || discountCheck.getSelection());
	}
	
	@Override
	public IWizardPage getNextPage() {
		planService.savePlan(getPlan());
		// The cast relies on the wizard adding the reward page straight after this one.
		Plan4RewardWizardPage rewardPage = (Plan4RewardWizardPage) super.getNextPage();
		// With both boxes ticked the reward page is told it is not the last page, so it can lead
		// on to the discount page; with reward alone it is.
		if(rewardCheck.getSelection() && discountCheck.getSelection()) {
			rewardPage.setEnd(false);
			return rewardPage;
		}
		if(rewardCheck.getSelection() && !discountCheck.getSelection()) {
			rewardPage.setEnd(true);
			return rewardPage;
		}
		if(!rewardCheck.getSelection() && discountCheck.getSelection()) {
			// Looked up by page name, which must match the name the wizard gives the discount
			// page.
			return getWizard().getPage("discountCheck");
		}
		// With neither box ticked there is no next page; canFlipToNextPage keeps Next disabled in
		// that case.
		return null;
	}
	
	public Plan getPlan() {
		// Copies the current text into the plan, so both saving and cancelling act on the latest
		// name.
		plan.setName(nameText.getText());
		return plan;
	}
}
