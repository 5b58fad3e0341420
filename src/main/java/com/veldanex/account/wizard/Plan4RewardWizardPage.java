/*
 * A wizard page for maintaining the reward range rows of the plan held by the "planName" page,
 * with a checkbox table and add, edit and delete buttons. Add and edit open RewardDetailDialog,
 * and delete strips the checked rows from the RewardRule's stored string and saves it. After each
 * change the rule is reloaded through the service, and its string, turned into a list, becomes the
 * table's input. Unlike the discount page, there is no rule-type step before adding.
 */
package com.veldanex.account.wizard;

import com.veldanex.account.dialog.RewardDetailDialog;
import com.veldanex.account.provider.ContentProvider;
import com.veldanex.account.provider.RewardDetailTableLabelProvider;
import com.veldanex.server.po.Plan;
import com.veldanex.server.po.RewardRule;
import com.veldanex.server.service.CftRewardService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.PlanUtil;

import java.util.List;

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
import org.eclipse.swt.widgets.CMGroup;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * 设置积分规则Wizard页面
 * 
 */
public class Plan4RewardWizardPage extends WizardPage {
    private TableViewer rewardTableViewer;
	private Table       rewardTable;
	private Button      rewardAddBtn;
	private Button      rewardEditBtn;
    private Button      rewardDelBtn;
    /**
     * Shares rewardTable with rewardTableViewer and only reads which rows are checked.
     */
    private CheckboxTableViewer rewardCtv;
    
    /**
     * When true, getNextPage returns null so this page ends the wizard.
     */
    private boolean isEnd = false; //是否是结束页
    private CftRewardService rewardService;
	protected Plan4RewardWizardPage(String pageName) {
		super(pageName);
		setTitle("新增优惠方案");
		setMessage("请按提示设置积分区间规则");
		rewardService = ServiceFactory.getInstance().getCftRewardService();
	}
	
	/** 
	 * 图如绘制
	 * @wbp.parser.entryPoint
	 */
	@Override
	public void createControl(Composite parent) {
	    Composite container = new Composite(parent, SWT.NONE);
        GridLayout detailCompGl = new GridLayout();
        detailCompGl.numColumns = 2;
        container.setLayout(detailCompGl);
        // The container spans two columns of the parent's grid, when the parent uses a GridLayout.
        GridData detailCompGd = new GridData(GridData.FILL_BOTH);
        detailCompGd.horizontalSpan = 2;
        container.setLayoutData(detailCompGd);
        
		// 优惠方案（积分区间规则）
        CMGroup cardDetailGroup = new CMGroup(container, SWT.NONE, "优惠方案：积分区间规则");
		GridLayout cardGl = new GridLayout();
		cardGl.numColumns = 2;
		cardDetailGroup.setLayout(cardGl);
		
        // 积分区间规则
		cardDetailGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// 表格（消费区间、积分换算比例）
		rewardTableViewer = new TableViewer(cardDetailGroup,
				SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.CHECK);
		rewardTable = rewardTableViewer.getTable();
		rewardTable.setLinesVisible(true);
		rewardTable.setHeaderVisible(true);
		GridData cardGd = new GridData(GridData.FILL_BOTH);
		// The table takes three rows of the group's first column, one for each button stacked in
		// the second column.
		cardGd.verticalSpan = 3;
		rewardTable.setLayoutData(cardGd);
		// 选择、消费区间下限、消费区间上限、打折计算规则、值
		new CMTableColumn(rewardTable, SWT.NONE, SWT.CENTER, false, 40, "选择");
		// Width 0 keeps this column out of view.
		new CMTableColumn(rewardTable, SWT.NONE, SWT.CENTER, false, 0, "DISCOUNTID");
		new CMTableColumn(rewardTable, SWT.NONE, SWT.CENTER, true, 60, "消费区间下限");
		new CMTableColumn(rewardTable, SWT.NONE, SWT.CENTER, true, 60, "消费区间上限");
		new CMTableColumn(rewardTable, SWT.NONE, SWT.CENTER, true, 90, "打折计算规则");
        new CMTableColumn(rewardTable, SWT.NONE, SWT.CENTER, true, 50, "值");
        
        rewardTableViewer.setLabelProvider(new RewardDetailTableLabelProvider());
        rewardTableViewer.setContentProvider(new ContentProvider());
        // 只建一次，用来读取勾选的行
        rewardCtv = new CheckboxTableViewer(rewardTable);
		
		// The add button keeps this instance, and edit and delete get copies through
		// GridDataFactory.copyData.
		GridData cardBtnGd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		rewardAddBtn = new Button(cardDetailGroup, SWT.RIGHT);
		rewardAddBtn.setText("新增");
		rewardAddBtn.setLayoutData(cardBtnGd);
		
		rewardEditBtn = new Button(cardDetailGroup, SWT.NONE);
		rewardEditBtn.setText("修改");
        rewardEditBtn.setLayoutData(GridDataFactory.copyData(cardBtnGd));
        
        rewardDelBtn = new Button(cardDetailGroup, SWT.NONE);
		rewardDelBtn.setText("删除");
		rewardDelBtn.setLayoutData(GridDataFactory.copyData(cardBtnGd));
		
		// 新增积分区间规则
		addRewardRule();
		
		// 修改积分区间规则
		editRewardRule();
		
		// 删除积分区间规则
		deleteRewardRule();
		
		this.setControl(container);
	}
	
	/*
	 * 增加积分区间规则
	 */
	private void addRewardRule() {
		rewardAddBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Unlike the discount page, nothing checks that a RewardRule exists: the dialog
                // creates one when it is submitted.
                RewardDetailDialog dialog = new RewardDetailDialog(
                        getShell(), getPlanInWizard(),  getPlanInWizard().getRewardRule(), null);
                dialog.open();
                // If the dialog closes without a rule on the plan, this returns before the reload,
                // which would otherwise dereference a null rule.
                if (getPlanInWizard().getRewardRule() == null) {
                    return;
                }

                // 更新tableview数据
                RewardRule newReward = rewardService.find(RewardRule.class, 
                        getPlanInWizard().getRewardRule().getId());
                List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newReward.getRewardRule());
                rewardTableViewer.setInput(detailList);
            }
        });
	}
	
	/*
	 * 修改积分区间规则
	 */
	private void editRewardRule() {
		rewardEditBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			    // The CheckboxTableViewer made with the table is used only to read which rows are
			    // checked.

                Object[] rewardSelectedRows = rewardCtv.getCheckedElements();
                // Zero checked rows or more than one each show a prompt. Only a single checked row
                // reaches the dialog.
                if (rewardSelectedRows == null || rewardSelectedRows.length == 0) {
                    MsgDialog.openInformation(null, "提示", "请选择积分区间积分规则！"); 
                    return;
                } else if (rewardSelectedRows != null && rewardSelectedRows.length != 1) {
                    MsgDialog.openInformation(null, "提示", "只能选择一条积分区间积分规则！"); 
                    return;
                }
                
                // The checked element's toString is handed to the dialog as the row being edited.
                String detail = rewardSelectedRows[0].toString();
                RewardDetailDialog dialog = new RewardDetailDialog(
                        getShell(), getPlanInWizard(), getPlanInWizard().getRewardRule(), detail);
                dialog.open();

                // 更新tableview数据
                RewardRule newReward = rewardService.find(RewardRule.class, 
                        getPlanInWizard().getRewardRule().getId());
                List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newReward.getRewardRule());
                rewardTableViewer.setInput(detailList);
            }
		});
	}
	
	/*
	 * 删除积分区间规则
	 */
	private void deleteRewardRule() {
        rewardDelBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object[] rewardSelectedRows = rewardCtv.getCheckedElements();
                // One or more checked rows can be deleted together.
                if (rewardSelectedRows == null || rewardSelectedRows.length == 0) {
                    MsgDialog.openInformation(null, "提示", "请选择积分区间积分规则！"); 
                    return;
                }
                
                // Declining the confirmation leaves the stored rule untouched.
                if (!MsgDialog.openConfirm(rewardDelBtn.getShell(), "删除积分区间规则", "确定删除")) {
                    return;
                }
                
                //重新组装
                RewardRule reward = getPlanInWizard().getRewardRule();
                // The stored string holds entries each ending in '#'. A row minus its index prefix,
                // between '#'s, is removed once as a whole entry. For example, the row
                // "1-50-*-2-0.5" removes "50-*-2-0.5#".
                String ruleTemp = reward.getRewardRule();
                // Each pass removes one row from the running string and writes it back to the
                // rule. The rule is saved only once, after the loop, holding the result of all
                // removals.
                for (int i = 0; i < rewardSelectedRows.length; i++) {
                    ruleTemp = PlanUtil.removeRuleByRow(ruleTemp, rewardSelectedRows[i].toString());
                    reward.setRewardRule(ruleTemp);
                }
                rewardService.saveReward(reward);
                MsgDialog.openInformation(null, "删除提示", "删除成功！"); 
                
                // 更新tableview数据
                RewardRule newReward = rewardService.find(RewardRule.class, 
                        reward.getId());
                List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newReward.getRewardRule());
                rewardTableViewer.setInput(detailList);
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
	    // A null result makes this the wizard's final page. Otherwise normal page order applies.
	    return isEnd ? null : super.getNextPage();
	}
	
	private Plan getPlanInWizard() {
	    // Each call fetches the plan anew from the page registered as "planName", which must be a
	    // PlanNameWizardPage.
	    return ((PlanNameWizardPage)getWizard().getPage("planName")).getPlan();
	}
}
