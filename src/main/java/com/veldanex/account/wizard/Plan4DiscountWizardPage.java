/*
 * A wizard page where the user picks how discounts are calculated and maintains the discount range
 * rows of the plan held by the "planName" page. Choosing a calculation type in the combo creates
 * the plan's DiscountRule if needed, stores the type, and saves both the rule and the plan. The
 * add button works only after that step. Add and edit open DiscountDetailDialog, and delete strips
 * the checked rows from the rule's stored string and saves it. After each change the rule is
 * reloaded through the service, and its string, turned into a list, becomes the table's input.
 */
package com.veldanex.account.wizard;

import com.veldanex.account.dialog.DiscountDetailDialog;
import com.veldanex.account.provider.ContentProvider;
import com.veldanex.account.provider.DiscountDetailTableLabelProvider;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.Plan;
import com.veldanex.server.service.CftDiscountPlanService;
import com.veldanex.server.service.CftPlanService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.PlanUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMGroup;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

/**
 * 设置折扣规则Wizard页面
 * 
 */
public class Plan4DiscountWizardPage extends WizardPage {
    private TableViewer discountTableViewer;
	private Table       discountTable;
	private CMCombo discountRuleTypeCombo;
	private Button      discountAddBtn;
	private Button      discountEditBtn;
    private Button      discountDelBtn;
    /**
     * Wraps the same Table as discountTableViewer, so it sees the checkboxes that SWT.CHECK puts
     * on each row.
     */
    private CheckboxTableViewer discountCtv;
    
    /**
     * When true, getNextPage returns null, so the wizard finds no page after this one; it is set
     * through setEnd.
     */
    private boolean isEnd = false; //是否是结束页
    private CftDiscountPlanService discountService;
    private CftPlanService planService;
	protected Plan4DiscountWizardPage(String pageName) {
		super(pageName);
		setTitle("新增优惠方案");
		setMessage("请按提示设置打折区间规则");
		
		// Both services come from the ServiceFactory singleton when the page is built, before
		// createControl registers the listeners that use them.
		discountService = ServiceFactory.getInstance().getCftDiscountPlanService();
		planService = ServiceFactory.getInstance().getCftPlanService();
	}
	
	/** 
	 * 图如绘制
	 * @wbp.parser.entryPoint
	 */
	@Override
	public void createControl(Composite parent) {
	    Composite container = new Composite(parent, SWT.NONE);
        GridLayout detailCompGl = new GridLayout();
        // With two columns, the label and the combo share the first row, and the group below spans
        // both columns.
        detailCompGl.numColumns = 2;
        container.setLayout(detailCompGl);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // 折扣规则类型
        Label discountRuleTypeLabel = new Label(container, SWT.NULL);
        discountRuleTypeLabel.setText("打折规则计算方式：");

        ComboItem[] ruleTypeItems = ComboItemList.getDiscountRuleType();
        discountRuleTypeCombo = new CMCombo(container, SWT.READ_ONLY, ruleTypeItems, false);
        
		// 优惠方案（打折区间规则）
        CMGroup cardDetailGroup = new CMGroup(container, SWT.NONE, "优惠方案：打折区间规则");
		GridLayout cardGl = new GridLayout();
		cardGl.numColumns = 2;
		cardDetailGroup.setLayout(cardGl);
		GridData groupGd = new GridData(GridData.FILL_BOTH);
        groupGd.horizontalSpan = 2;
		cardDetailGroup.setLayoutData(groupGd);
		
		// 表格
		discountTableViewer = new TableViewer(cardDetailGroup,
				SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.CHECK);
		discountTable = discountTableViewer.getTable();
		discountTable.setLinesVisible(true);
		discountTable.setHeaderVisible(true);
		GridData cardGd = new GridData(GridData.FILL_BOTH);
		// The group has two columns. The table fills the first column across three rows, and the
		// three buttons stack one per row in the second column beside it.
		cardGd.verticalSpan = 3;
		discountTable.setLayoutData(cardGd);
		// 选择、区间下限、区间上限、打折计算规则、值
		new CMTableColumn(discountTable, SWT.NONE, SWT.CENTER, false, 40, "选择");
		// Width 0 keeps this column out of view while it is still part of the table.
		new CMTableColumn(discountTable, SWT.NONE, SWT.CENTER, false, 0, "DISCOUNTID");
		new CMTableColumn(discountTable, SWT.NONE, SWT.CENTER, true, 60, "区间下限");
		new CMTableColumn(discountTable, SWT.NONE, SWT.CENTER, true, 60, "区间上限");
		new CMTableColumn(discountTable, SWT.NONE, SWT.CENTER, true, 90, "打折计算规则");
        new CMTableColumn(discountTable, SWT.NONE, SWT.CENTER, true, 50, "值");
        
		discountTableViewer.setLabelProvider(new DiscountDetailTableLabelProvider());
		discountTableViewer.setContentProvider(new ContentProvider());
		// 只建一次，用来读取勾选的行
		discountCtv = new CheckboxTableViewer(discountTable);
		
		// Each button gets its own copy of the GridData, since a layout keeps its cache in it.
		GridData cardBtnGd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		discountAddBtn = new Button(cardDetailGroup, SWT.RIGHT);
		discountAddBtn.setText("新增");
		discountAddBtn.setLayoutData(cardBtnGd);
		
		discountEditBtn = new Button(cardDetailGroup, SWT.NONE);
		discountEditBtn.setText("修改");
        discountEditBtn.setLayoutData(GridDataFactory.copyData(cardBtnGd));
        
        discountDelBtn = new Button(cardDetailGroup, SWT.NONE);
		discountDelBtn.setText("删除");
		discountDelBtn.setLayoutData(GridDataFactory.copyData(cardBtnGd));
		
		// 新增
		addDiscountRule();
		
		// 修改
		editDiscountRule();
		
		// 删除
		deleteDiscountRule();
		
		// 打折规则计算方式
		discountRuleTypeComboListener();
		
		// setControl hands the container to the wizard as this page's control.
		this.setControl(container);
	}
	
	/*
	 * 新增打折区间规则
	 */
	private void addDiscountRule() {
		discountAddBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The rule type is set only by the combo listener, so until a type is chosen there
                // is no rule, or a rule with an empty type, and adding is refused.
                if (getPlanInWizard().getDiscountRule() == null || 
                        StringUtils.isEmpty(getPlanInWizard().getDiscountRule().getRuleType())) {
                    MsgDialog.openInformation(null, "提示", "请先设置打折规则计算方式！"); 
                    return;
                }
                
                // The last argument is null here, where the edit button passes the checked row's
                // text.
                DiscountDetailDialog dialog = new DiscountDetailDialog(
                        getShell(), getPlanInWizard(), getPlanInWizard().getDiscountRule(), null);
                dialog.open();

                // 更新tableview数据
                DiscountRule newDiscount = discountService.find(DiscountRule.class, 
                        getPlanInWizard().getDiscountRule().getId());
                List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getDiscountRule());
                discountTableViewer.setInput(detailList);
            }
        });
	}
	
	/*
	 * 修改打折区间规则
	 */
	private void editDiscountRule() {
		discountEditBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			    // The CheckboxTableViewer made with the table is used only to read which rows are
			    // checked.

			    Object[] discountSelectedRows = discountCtv.getCheckedElements();
			    // No checked row shows a prompt. More than one shows another prompt. Only exactly
			    // one row goes on to the dialog.
			    if (discountSelectedRows == null || discountSelectedRows.length == 0) {
	                MsgDialog.openInformation(null, "提示", "请选择打折区间规则！"); 
	                return;
			    } else if (discountSelectedRows != null && discountSelectedRows.length != 1) {
                    MsgDialog.openInformation(null, "提示", "只能选择一条打折区间规则！"); 
                    return;
                }
			    
			    // The checked element's toString, which is one entry of the table input list, is
			    // what the dialog receives as the row to edit.
			    String detail = discountSelectedRows[0].toString();
	            DiscountDetailDialog dialog = new DiscountDetailDialog(
	                    getShell(), getPlanInWizard(), getPlanInWizard().getDiscountRule(), detail);
                dialog.open();
                
                // 更新tableview数据
                DiscountRule newDiscount = discountService.find(DiscountRule.class, 
                        getPlanInWizard().getDiscountRule().getId());
                List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getDiscountRule());
                discountTableViewer.setInput(detailList);
            }
		});
	}
	
	/*
	 * 删除打折区间规则
	 */
	private void deleteDiscountRule() {
	    discountDelBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object[] discountSelectedRows = discountCtv.getCheckedElements();
                // Unlike edit, any number of checked rows (one or more) can be deleted in one go.
                if (discountSelectedRows == null || discountSelectedRows.length == 0) {
                    MsgDialog.openInformation(null, "提示", "请选择打折区间打折规则！"); 
                    return;
                }
                
                // Cancelling the confirmation returns before anything is changed or saved.
                if (!MsgDialog.openConfirm(discountDelBtn.getShell(), "删除积分区间规则", "确定删除")) {
                    return;
                }
                
                //重新组装
                DiscountRule discount = getPlanInWizard().getDiscountRule();
                // The rule is stored as one string of entries, each ending in '#'. A checked row,
                // minus its index prefix, is taken to equal one such entry, and that whole entry
                // (between '#'s) is removed once.
                String ruleTemp = discount.getDiscountRule();
                // Each removal works on the string left by the previous one, so two checked rows
                // remove two entries in turn.
                for (int i = 0; i < discountSelectedRows.length; i++) {
                    // For example, a row "1-50-*-2-0.5" removes "50-*-2-0.5#" from the stored
                    // string.
                    ruleTemp = PlanUtil.removeRuleByRow(ruleTemp, discountSelectedRows[i].toString());
                }
                // The reduced string is written back and saved once, after all rows are removed,
                // and then reloaded for the table.
                discount.setDiscountRule(ruleTemp);
                discountService.saveDiscountPlan(discount);
                MsgDialog.openInformation(null, "删除提示", "删除成功！"); 
                
                // 更新tableview数据
                DiscountRule newDiscount = discountService.find(DiscountRule.class, 
                        getPlanInWizard().getDiscountRule().getId());
                List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getDiscountRule());
                discountTableViewer.setInput(detailList);
            }
	    });
	}
	
	/*
	 * 打折规则计算方式
	 */
	private void discountRuleTypeComboListener() {
	    discountRuleTypeCombo.addSelectionListener(new SelectionAdapter() {
           @Override
           public void widgetSelected(SelectionEvent e) {
               DiscountRule discountRule = getPlanInWizard().getDiscountRule();
               // A plan without a rule gets a new one, named after the plan (a plan named "A"
               // gives "A - 打折规则") and stamped with today's date as yyyy-MM-dd.
               if (discountRule == null) {
                   discountRule = new DiscountRule();
                   discountRule.setRuleName(getPlanInWizard().getName() + " - 打折规则");
                   discountRule.setCreateTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
               }
               
               String ruleType = discountRuleTypeCombo.getComboItem().getValue();
               // An empty combo value leaves any earlier type in place, but the rule is still
               // saved below.
               if (StringUtils.isNotEmpty(ruleType)) {
            	   discountRule.setRuleType(ruleType);
               }
               
               // The rule is saved first, then attached to the plan, and then the plan is saved,
               // so the plan is stored with its rule already saved.
               discountService.saveDiscountPlan(discountRule);
               getPlanInWizard().setDiscountRule(discountRule);
               planService.savePlan(getPlanInWizard());
           }
        });
	}
	
	/**
	 * 是否是最后一页
	 * @param isEnd
	 */
	public void setEnd(boolean isEnd) {
	    this.isEnd = isEnd;
	}
	
	@Override
	public IWizardPage getNextPage() {
	    // Returning null makes this the last page. Otherwise the wizard's normal page order
	    // applies.
	    return isEnd ? null : super.getNextPage();
	}
	
	private Plan getPlanInWizard() {
	    // The page registered as "planName" must be a PlanNameWizardPage, or the cast throws. It
	    // is looked up on every call, so each handler works on that page's current plan.
	    return ((PlanNameWizardPage)getWizard().getPage("planName")).getPlan();
	}
}
