/*
 * Builds an SWT view for managing discount plans: a query panel and action buttons on the left,
 * the plan table at top right, and beneath it two detail tables with the reward and discount
 * interval rules of the plan last clicked. Clicking a plan row toggles its check and parses the
 * plan's reward and discount rule strings through PlanUtil into row lists for the two detail
 * tables. The add, edit and delete buttons beside each detail table act on the single checked
 * plan, either through a detail dialog or by rewriting the rule string, then call initData,
 * reselect the plan and reload the rule by id to refill that detail table. The protected init
 * hooks handle plan creation, editing, query filters and deletion guarded by card product usage.
 */
package com.veldanex.account.view;

import com.veldanex.account.dialog.DiscountDetailDialog;
import com.veldanex.account.dialog.PlanDialog;
import com.veldanex.account.dialog.RewardDetailDialog;
import com.veldanex.account.provider.ContentProvider;
import com.veldanex.account.provider.DiscountDetailTableLabelProvider;
import com.veldanex.account.provider.PlanTableLabelProvider;
import com.veldanex.account.provider.RewardDetailTableLabelProvider;
import com.veldanex.account.wizard.PlanWizard;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.Plan;
import com.veldanex.server.po.RewardRule;
import com.veldanex.server.service.CftCardProductService;
import com.veldanex.server.service.CftDiscountPlanService;
import com.veldanex.server.service.CftRewardService;
import com.veldanex.server.util.PlanUtil;
import com.veldanex.server.util.ThemeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.CMGroup;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;

/**
 * The casts of tableViewer.getInput() to List<Plan> in the listeners are unchecked; they assume
 * the plan table's input is a List of Plan objects.
 */
@SuppressWarnings("unchecked")
public class PlanView extends CMViewPart {

	private Text queryNameTxt;
	private CMCombo discountRuleCombo;
	private Menu rightMouseMenu;
	private TableViewer rewardPlanTableViewer;
	private TableViewer discountPlanTableViewer;
	private Table rewardPlanTable;
	private Table discountPlanTable;
	// 每个表格只建一次，用来读取和改变勾选状态
	private CheckboxTableViewer planCtv;
	private CheckboxTableViewer rewardCtv;
	private CheckboxTableViewer discountCtv;
	private Button rewardAddBtn;
	private Button rewardEditBtn;
	private Button rewardDelBtn;
	private Button discountAddBtn;
	private Button discountEditBtn;
	private Button discountDelBtn;
	private CftCardProductService cardProdService;
	private CftRewardService rewardService;
	private CftDiscountPlanService discountService;

	/**
	 * Services come from the inherited serviceFactory; cftBaseService, the inherited one, is used
	 * below both for removing plans and for the generic find of RewardRule and DiscountRule by id.
	 */
	public PlanView() {
		cftBaseService = serviceFactory.getCftPlanService();
		rewardService = serviceFactory.getCftRewardService();
		discountService = serviceFactory.getCftDiscountPlanService();
		cardProdService = serviceFactory.getCftCardProductService();
	}

	@Override
	public void createComposite(Composite parent) {

		composite = new CMComposite(parent, SWT.CENTER, true);
		// Two columns: btnComp takes the left column across two rows (verticalSpan 2), so the plan
		// table lands in the right column of row one and detailComp in the right column of row
		// two.
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));
		
		Composite btnComp = new CMComposite(composite, SWT.NONE, true);
		GridLayout btnGridLayout = new GridLayout();
		btnGridLayout.numColumns = 1;
		btnComp.setLayout(btnGridLayout);
		GridData compGd = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		// Fixes the left panel at 250 pixels wide while the plan table and detail area take the
		// remaining width, since only they grab excess horizontal space.
		compGd.widthHint = 250;
		compGd.verticalSpan = 2;
		btnComp.setLayoutData(compGd);

		// 查询条件显示区
		Group queryGroup = new Group(btnComp, SWT.NONE);
		queryGroup.setText("查询");

		GridLayout queryGridLayout = new GridLayout();
		queryGridLayout.numColumns = 2;
		queryGroup.setLayout(queryGridLayout);
		queryGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		GridData queryGroupGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);

		// 方案名称
		Label queryLabel = new Label(queryGroup, SWT.NONE);
		queryLabel.setText("方案名称");

		queryNameTxt = new Text(queryGroup, SWT.BORDER);
		queryNameTxt.setLayoutData(queryGroupGridData);
		
		// 规则计算方式
		Label discountRuleLabel = new Label(queryGroup, SWT.NONE);
		discountRuleLabel.setText("规则计算方式");

		// Each item carries a value; initQuery reads the selected item's value as the discountRule
		// filter.
		ComboItem[] comboItems = ComboItemList.getDiscountRuleType();
		discountRuleCombo = new CMCombo(queryGroup, SWT.READ_ONLY, comboItems, false);
		// copyData gives the combo its own GridData with the same fill settings as the name field.
		discountRuleCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));

		queryBtn = new Button(queryGroup, SWT.NONE);
		queryBtn.setText("查询");

		// 按钮显示区
		operateGroup = new Group(btnComp, SWT.NONE);
		operateGroup.setText("操作");

		GridLayout operateGridLayout = new GridLayout();
		operateGridLayout.numColumns = 4;
		operateGroup.setLayout(operateGridLayout);
		operateGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		deleteBtn = new Button(operateGroup, SWT.NONE);
		deleteBtn.setText("删除");

		newBtn = new Button(operateGroup, SWT.NONE);
		newBtn.setText("新增");

		modifyBtn = new Button(operateGroup, SWT.NONE);
		modifyBtn.setText("修改");

		// 结果显示区
		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.FULL_SELECTION| SWT.BORDER | SWT.CHECK);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// 全选
		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false,
				50, "全选");
		// Width 0 keeps the ID column present in the table but not visible.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "方案名称", po,"name", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "打折规则计算方式", po,"discountRule", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "创建日期", po,"createTime", this);

		tableViewer.setLabelProvider(new PlanTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());

		// 配置积分规则
		Composite detailComp = new CMComposite(composite, SWT.NONE, true);
		GridLayout detailCompGl = new GridLayout();
		detailCompGl.numColumns = 2;
		detailComp.setLayout(detailCompGl);
		detailComp.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));

		// The reward and discount groups sit side by side in the two-column detailComp.
		CMGroup rewardPlanGroup = new CMGroup(detailComp, SWT.NONE, "积分规则");
		GridLayout rewardGl = new GridLayout();
		rewardGl.numColumns = 2;
		rewardPlanGroup.setLayout(rewardGl);
		rewardPlanGroup.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));
		
		rewardPlanTableViewer = new TableViewer(rewardPlanGroup, SWT.MULTI | SWT.FULL_SELECTION| SWT.BORDER | SWT.CHECK);
		rewardPlanTable = rewardPlanTableViewer.getTable();
		rewardPlanTable.setLinesVisible(true);
		rewardPlanTable.setHeaderVisible(true);
		GridData rewardGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// With a two-column group, the table fills column one while the three buttons stack in
		// column two; spanning four rows keeps the table beside all of them.
		rewardGd.verticalSpan = 4;
		rewardPlanTable.setLayoutData(rewardGd);

		new CMTableColumn(rewardPlanTable, SWT.NONE, SWT.CENTER, false, 50,"选择");
		new CMTableColumn(rewardPlanTable, SWT.NONE, SWT.CENTER, false, 0,"PLANID");
		new CMTableColumn(rewardPlanTable, SWT.NONE, SWT.CENTER, true, 90,"消费区间下限");
		new CMTableColumn(rewardPlanTable, SWT.NONE, SWT.CENTER, true, 90,"消费区间上限");
		new CMTableColumn(rewardPlanTable, SWT.NONE, SWT.CENTER, true, 80,"计算规则");
		new CMTableColumn(rewardPlanTable, SWT.NONE, SWT.CENTER, true, 50,"值");

		rewardPlanTableViewer.setLabelProvider(new RewardDetailTableLabelProvider());
		rewardPlanTableViewer.setContentProvider(new ContentProvider());
		
		// One 48 by 25 pixel GridData, aligned to the top, is applied to all six detail buttons.
		GridData btnGd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		btnGd.widthHint = 48;
		btnGd.heightHint = 25;
		
		rewardAddBtn = new Button(rewardPlanGroup, SWT.NONE);
		rewardAddBtn.setText("新增");
		rewardAddBtn.setLayoutData(btnGd);
		rewardAddBtn.setImage(ThemeUtil.getImage("btn_add"));
		ThemeUtil.renderButton(rewardAddBtn, "新增");
		
		rewardEditBtn = new Button(rewardPlanGroup, SWT.NONE);
		rewardEditBtn.setText("修改");
		rewardEditBtn.setLayoutData(btnGd);
		rewardEditBtn.setImage(ThemeUtil.getImage("btn_modify"));
		ThemeUtil.renderButton(rewardEditBtn, "修改");

		rewardDelBtn = new Button(rewardPlanGroup, SWT.NONE);
		rewardDelBtn.setText("删除");
		rewardDelBtn.setLayoutData(btnGd);
		rewardDelBtn.setImage(ThemeUtil.getImage("btn_delete"));
		ThemeUtil.renderButton(rewardDelBtn, "删除");

		// 配置打折规则
		CMGroup discountPlanGroup = new CMGroup(detailComp, SWT.NONE, "打折规则");
		GridLayout discountGl = new GridLayout();
		discountGl.numColumns = 2;
		discountPlanGroup.setLayout(discountGl);
		discountPlanGroup.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));
		
		discountPlanTableViewer = new TableViewer(discountPlanGroup, SWT.MULTI | SWT.FULL_SELECTION| SWT.BORDER | SWT.CHECK);
		discountPlanTable = discountPlanTableViewer.getTable();
		discountPlanTable.setLinesVisible(true);
		discountPlanTable.setHeaderVisible(true);
		GridData discountGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		discountGd.verticalSpan = 4;
		discountPlanTable.setLayoutData(discountGd);

		new CMTableColumn(discountPlanTable, SWT.NONE, SWT.CENTER, false, 50,"选择");
		new CMTableColumn(discountPlanTable, SWT.NONE, SWT.CENTER, false, 0,"PLANID");
		new CMTableColumn(discountPlanTable, SWT.NONE, SWT.CENTER, true, 90,"区间下限");
		new CMTableColumn(discountPlanTable, SWT.NONE, SWT.CENTER, true, 90,"区间上限");
		new CMTableColumn(discountPlanTable, SWT.NONE, SWT.CENTER, true, 80,"计算规则");
		new CMTableColumn(discountPlanTable, SWT.NONE, SWT.CENTER, true, 50,"值");

		discountPlanTableViewer.setLabelProvider(new DiscountDetailTableLabelProvider());
		discountPlanTableViewer.setContentProvider(new ContentProvider());
		
		discountAddBtn = new Button(discountPlanGroup, SWT.NONE);
		discountAddBtn.setText("新增");
		discountAddBtn.setLayoutData(btnGd);
		discountAddBtn.setImage(ThemeUtil.getImage("btn_add"));
		ThemeUtil.renderButton(discountAddBtn, "新增");
		
		discountEditBtn = new Button(discountPlanGroup, SWT.NONE);
		discountEditBtn.setText("修改");
		discountEditBtn.setLayoutData(btnGd);
		discountEditBtn.setImage(ThemeUtil.getImage("btn_modify"));
		ThemeUtil.renderButton(discountEditBtn, "修改");

		discountDelBtn = new Button(discountPlanGroup, SWT.NONE);
		discountDelBtn.setText("删除");
		discountDelBtn.setLayoutData(btnGd);
		discountDelBtn.setImage(ThemeUtil.getImage("btn_delete"));
		ThemeUtil.renderButton(discountDelBtn, "删除");

		// Runs after every table and button exists, because the listeners and the check viewers
		// reference them.
		buildTableListener();
		createMenu();
		buildRewardBtn();
		buildDiscountBtn();
	}

	// 监听器
	private void buildTableListener() {
		// 当checkbox状态改变时触发
		planCtv = new CheckboxTableViewer(table);
		rewardCtv = new CheckboxTableViewer(rewardPlanTable);
		discountCtv = new CheckboxTableViewer(discountPlanTable);
		planCtv.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// 获取当前触发改变的对象
				Plan plan = (Plan) event.getElement();
				// Only a check selects the row; unchecking leaves the table selection as it is.
				// indexOf gives -1 if the plan is not found in the input list.
				boolean flag = event.getChecked();
				if (flag) {
					List<Plan> planList = (List<Plan>) tableViewer.getInput();
					table.setSelection(planList.indexOf(plan));
				}
			}
		});

		table.addMouseListener(new MouseAdapterForTable(tableViewer) {
			@Override
			public void mouseDown(MouseEvent e) {
				// Only the left button reloads the detail tables; the right button falls through
				// to the context menu set in createMenu.
				if (e.button == 1) {
					// 鼠标左击
					Object obj = tableViewer.getElementAt(tableViewer.getTable().getSelectionIndex());
					// 如果obj为空则返回
					if (obj == null) {
						return;
					}
					// 点击在复选框列或表格外时返回
					ViewerCell vc = tableViewer.getCell(new Point(e.x, e.y));
					if (vc == null || vc.getColumnIndex() == 0) {
						return;
					}
					// 改变选中状态
					planCtv.setChecked(obj, !planCtv.getChecked(obj));
					
					// Loads the clicked plan's rules: a missing RewardRule or DiscountRule is
					// turned into an empty string before PlanUtil splits it into one string per
					// detail row.
					Plan plan = (Plan) obj;
					String rewardRule = plan.getRewardRule() == null ? "" : plan.getRewardRule().getRewardRule();
					List<String> rewardRuleList = PlanUtil.getRuleArrayByOrgStr(rewardRule);
					rewardPlanTableViewer.setInput(rewardRuleList);
					
					String discountRule = plan.getDiscountRule() == null ? "" : plan.getDiscountRule().getDiscountRule();
					List<String> discountRuleList = PlanUtil.getRuleArrayByOrgStr(discountRule);
					discountPlanTableViewer.setInput(discountRuleList);
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Opens the same dialog, with true as third argument, as the 查看 menu item;
				// initModify passes false instead.
				Plan plan = (Plan) tableViewer.getElementAt(table.getSelectionIndex());
				PlanDialog planDialog = new PlanDialog(table.getShell(), plan, true);
				planDialog.open();
			}

		});

		rewardPlanTable.addMouseListener(new MouseAdapterForTable(rewardPlanTableViewer));
		
		discountPlanTable.addMouseListener(new MouseAdapterForTable(discountPlanTableViewer));
	}

	private void createMenu() {

		// A pop-up menu attached only to the plan table, holding a single 查看 item.
		rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
		table.setMenu(rightMouseMenu);

		MenuItem view = new MenuItem(rightMouseMenu, SWT.PUSH);
		view.setText("查看");

		view.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Uses the table's current selection, so the plan shown is the last row selected,
				// not necessarily a checked one.
				Plan plan = (Plan) tableViewer.getElementAt(table.getSelectionIndex());
				PlanDialog planDialog = new PlanDialog(table.getShell(), plan, true);
				planDialog.open();
			}

		});
	}

	protected void initNew() {
		// A new plan is created through PlanWizard rather than PlanDialog.
		WizardDialog dialog = new WizardDialog(table.getShell(), new PlanWizard());
		dialog.open();
	}

	protected void initModify(Object[] selectedRows) {
		// Only the first of the selected rows is edited; any other rows are ignored.
		Plan plan = (Plan) selectedRows[0];
		PlanDialog planDialog = new PlanDialog(table.getShell(), plan, false);
		planDialog.open();
	}

	protected void initQuery() {
		// 查询列表
		Map<String, String> queryMap = new HashMap<String, String>();
		// Each filter is put into the map only when non-empty, so a blank name or an empty combo
		// value adds no key; with both blank the map stays empty.
		String name = queryNameTxt.getText();
		if (StringUtils.isNotEmpty(name)) {
			queryMap.put("name", name);
		}
		String discountRule = discountRuleCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(discountRule)) {
			queryMap.put("discountRule", discountRule);
		}
		// The filter map is stored in the inherited obj field; no query is run in this method.
		obj = queryMap;
	}

	/**
	 * Returns a message string for display: the in-use message on the first plan that has card
	 * productions, otherwise the success message.
	 */
	protected String initDelete(Object[] selectedRows) {

		/**
		 * 判断该卡方案是否在卡产品中已使用，如果已使用，则不能删除
		 */
		for (int i = 0; i < selectedRows.length; i++) {
			// Plans are removed one at a time; if the third of three plans is in use, the first
			// two are already removed when the in-use message returns.
			Plan plan = (Plan) selectedRows[i];
			List<CardProduction> cardProdList = cardProdService.getCardProductionByPlanId(plan.getId());
			if (cardProdList != null && cardProdList.size() > 0) {
				return "该卡方案在卡产品中已经使用，不能删除！";
			}
			// Each removed plan is taken out of the service and the table, and both detail tables
			// are emptied, since they may be showing a removed plan's rules.
			cftBaseService.remove(plan);
			tableViewer.remove(plan);
			rewardPlanTableViewer.setInput(null);
			discountPlanTableViewer.setInput(null);
		}
		return "删除成功！";
	}

	private void buildRewardBtn() {
		rewardAddBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The detail buttons act on checked plans, not selected rows; exactly one must be
				// checked, so zero or two checked plans each get their own prompt and stop here.
				Object[] planSelectedRows = planCtv.getCheckedElements();
				if (planSelectedRows == null || planSelectedRows.length == 0) {
					MsgDialog.openInformation(null, "提示", "请选择一个优惠方案！");
					return;
				} else if (planSelectedRows != null && planSelectedRows.length != 1) {
					MsgDialog.openInformation(null, "提示", "只能选择一个优惠方案！");
					return;
				}
				// The plan's RewardRule may be null here; it is passed to the dialog as is, with
				// null as the detail to signal a new interval.
				Plan plan = (Plan)planSelectedRows[0];
				RewardRule reward = plan.getRewardRule();
				RewardDetailDialog dialog = new RewardDetailDialog(table.getShell(), plan, reward, null);
				dialog.open();
				// After open returns, initData is called, the plan row is focused and reselected
				// by indexOf on the refreshed input.
				initData();
				List<Plan> planList = (List<Plan>) tableViewer.getInput();
				table.setFocus();
				table.setSelection(planList.indexOf(plan));
				// A plan without a reward rule gets one only when the dialog is submitted.
				if (plan.getRewardRule() == null) {
					return;
				}
				
				// The rule is reloaded by id from the service rather than read from the plan
				// object in memory, so the detail table shows the stored rule string.
				RewardRule newReward = cftBaseService.find(RewardRule.class, plan.getRewardRule().getId());
				List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newReward.getRewardRule());
				rewardPlanTableViewer.setInput(detailList);
			}
		});
		
		rewardEditBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] planSelectedRows = planCtv.getCheckedElements();
				
				// Editing needs both exactly one checked plan and exactly one checked reward row;
				// the checks run in that order, so a missing plan is reported before a missing
				// row.
				Object[] rewardSelectedRows = rewardCtv.getCheckedElements();
				
				if (planSelectedRows == null || planSelectedRows.length == 0) {
					MsgDialog.openInformation(null, "提示", "请选择一个优惠方案！");
					return;
				} else if (planSelectedRows != null && planSelectedRows.length != 1) {
					MsgDialog.openInformation(null, "提示", "只能选择一个优惠方案！");
					return;
				} else if (rewardSelectedRows == null || rewardSelectedRows.length == 0) {
					MsgDialog.openInformation(null, "提示", "请选择积分区间积分规则！");
					return;
				} else if (rewardSelectedRows != null && rewardSelectedRows.length != 1) {
					MsgDialog.openInformation(null, "提示", "只能选择一条积分区间积分规则！");
					return;
				}
				
				Plan plan = (Plan)planSelectedRows[0];
				RewardRule reward = plan.getRewardRule();
				
				// 编辑模式，传入选中的区间规则
				String detail = rewardSelectedRows[0].toString();
				
				RewardDetailDialog dialog = new RewardDetailDialog(table.getShell(), plan, reward, detail);
				dialog.open();
				
				// 刷新界面
				initData();
				List<Plan> planList = (List<Plan>) tableViewer.getInput();
				table.setFocus();
				table.setSelection(planList.indexOf(plan));
				
				// Reloads by the id of the rule the plan had before the dialog, then re-splits it
				// into rows for the reward table.
				RewardRule newReward = cftBaseService.find(RewardRule.class, reward.getId());
				List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newReward.getRewardRule());
				rewardPlanTableViewer.setInput(detailList);
				
			}
		});
		
		rewardDelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] planSelectedRows = planCtv.getCheckedElements();
				
				Object[] rewardSelectedRows = rewardCtv.getCheckedElements();
				
				// Unlike edit, delete accepts several checked reward rows; only zero rows is
				// rejected.
				if (planSelectedRows == null || planSelectedRows.length == 0) {
					MsgDialog.openInformation(null, "提示", "请选择一个优惠方案！");
					return;
				} else if (planSelectedRows != null && planSelectedRows.length != 1) {
					MsgDialog.openInformation(null, "提示", "只能选择一个优惠方案！");
					return;
				} else if (rewardSelectedRows == null || rewardSelectedRows.length == 0) {
					MsgDialog.openInformation(null, "提示", "请选择积分区间积分规则！");
					return;
				}
				
				// Nothing is changed until the user confirms.
				if (!MsgDialog.openConfirm(rewardDelBtn.getShell(), "删除积分区间规则", "确定删除")) {
		            return ;
		        }
				
				Plan plan = (Plan)planSelectedRows[0];
				RewardRule reward = plan.getRewardRule();
				
				// Each checked row is removed in turn from the running rule string, so with two
				// rows checked the second removal works on the string already missing the first;
				// the result is saved once after the loop.
				String ruleTemp = reward.getRewardRule();
				for (int i = 0; i < rewardSelectedRows.length; i++) {
					// 去掉序号前缀，只删去完整的一项
					ruleTemp = PlanUtil.removeRuleByRow(ruleTemp, rewardSelectedRows[i].toString());
					reward.setRewardRule(ruleTemp);
				}
				rewardService.saveReward(reward);
				MsgDialog.openInformation(null, "删除提示", "删除成功！");
				
				// 刷新界面
				initData();
				List<Plan> planList = (List<Plan>) tableViewer.getInput();
				table.setFocus();
				table.setSelection(planList.indexOf(plan));
				
				// Reloads the saved rule by id and shows its rows, so the deleted intervals
				// disappear from the reward table.
				RewardRule newReward = cftBaseService.find(RewardRule.class, reward.getId());
				List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newReward.getRewardRule());
				rewardPlanTableViewer.setInput(detailList);
				
			}
		});
	}
	
	
	private void buildDiscountBtn() {
		discountAddBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] planSelectedRows = planCtv.getCheckedElements();
				// Same single-checked-plan rule as the reward buttons.
				if (planSelectedRows == null || planSelectedRows.length == 0) {
					MsgDialog.openInformation(null, "提示", "请选择一个优惠方案！");
					return;
				} else if (planSelectedRows != null && planSelectedRows.length != 1) {
					MsgDialog.openInformation(null, "提示", "只能选择一个优惠方案！");
					return;
				}
				
				Plan plan = (Plan)planSelectedRows[0];
				// Unlike the reward add button, a plan without a DiscountRule is refused here and
				// the user is told to set the rule calculation type by modifying the plan first.
				DiscountRule discount = plan.getDiscountRule();
				if (discount == null) {
					MsgDialog.openInformation(null, "提示", "请先修改方案，设置打折规则计算方式！");
					return;
				}
				
				DiscountDetailDialog dialog = new DiscountDetailDialog(table.getShell(), plan, discount, null);
				dialog.open();
				initData();
				
				List<Plan> planList = (List<Plan>) tableViewer.getInput();
				// The discount rule is reloaded by the id it had before the dialog, and its rows
				// replace the discount table's input.
				DiscountRule newDiscount = cftBaseService.find(DiscountRule.class, discount.getId());
				table.setFocus();
				table.setSelection(planList.indexOf(plan));
				List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getDiscountRule());
				discountPlanTableViewer.setInput(detailList);
			}
		});
		
		discountEditBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] planSelectedRows = planCtv.getCheckedElements();
				
				Object[] discountSelectedRows = discountCtv.getCheckedElements();
				
				// Requires exactly one checked plan and exactly one checked discount row before
				// the dialog opens.
				if (planSelectedRows == null || planSelectedRows.length == 0) {
					MsgDialog.openInformation(null, "提示", "请选择一个优惠方案！");
					return;
				} else if (planSelectedRows != null && planSelectedRows.length != 1) {
					MsgDialog.openInformation(null, "提示", "只能选择一个优惠方案！");
					return;
				} else if (discountSelectedRows == null || discountSelectedRows.length == 0) {
					MsgDialog.openInformation(null, "提示", "请选择打折区间打折规则！");
					return;
				} else if (discountSelectedRows != null && discountSelectedRows.length != 1) {
					MsgDialog.openInformation(null, "提示", "只能选择一条打折区间打折规则！");
					return;
				}
				
				Plan plan = (Plan)planSelectedRows[0];
				DiscountRule discount = plan.getDiscountRule();
				// The checked row's string is passed as the detail to edit; the add button passes
				// null instead.
				String detail = discountSelectedRows[0].toString();
				
				DiscountDetailDialog dialog = new DiscountDetailDialog(table.getShell(), plan, discount, detail);
				table.setSelection(1);
				dialog.open();
				
				// After the dialog, the plan table is refreshed, the plan reselected and the
				// discount rows reloaded by id, as in the other handlers.
				initData();
				List<Plan> planList = (List<Plan>) tableViewer.getInput();
				DiscountRule newDiscount = cftBaseService.find(DiscountRule.class, discount.getId());
				table.setFocus();
				table.setSelection(planList.indexOf(plan));
				List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getDiscountRule());
				discountPlanTableViewer.setInput(detailList);
				
				
			}
		});
		
		discountDelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] planSelectedRows = planCtv.getCheckedElements();
				
				Object[] discountSelectedRows = discountCtv.getCheckedElements();
				
				// Several checked discount rows may be deleted at once; only zero rows is
				// rejected.
				if (planSelectedRows == null || planSelectedRows.length == 0) {
					MsgDialog.openInformation(null, "提示", "请选择一个优惠方案！");
					return;
				} else if (planSelectedRows != null && planSelectedRows.length != 1) {
					MsgDialog.openInformation(null, "提示", "只能选择一个优惠方案！");
					return;
				} else if (discountSelectedRows == null || discountSelectedRows.length == 0) {
					MsgDialog.openInformation(null, "提示", "请选择打折区间打折规则！");
					return;
				}
				
				if (!MsgDialog.openConfirm(discountDelBtn.getShell(), "删除积分区间规则", "确定删除")) {
		            return ;
		        }
				
				Plan plan = (Plan)planSelectedRows[0];
				DiscountRule discount = plan.getDiscountRule();
				// The rows are removed from a local copy of the rule string, which is written back
				// to the DiscountRule and saved once after all removals.
				String ruleTemp = discount.getDiscountRule();
				
				for (int i = 0; i < discountSelectedRows.length; i++) {
					// 去掉序号前缀，只删去完整的一项
					ruleTemp = PlanUtil.removeRuleByRow(ruleTemp, discountSelectedRows[i].toString());
				}
				discount.setDiscountRule(ruleTemp);
				discountService.saveDiscountPlan(discount);
				MsgDialog.openInformation(null, "删除提示", "删除成功！");
				
				// 刷新界面
				initData();
				List<Plan> planList = (List<Plan>) tableViewer.getInput();
				// Reloads the saved discount rule by id so the table shows its remaining rows.
				DiscountRule newDiscount = cftBaseService.find(DiscountRule.class, discount.getId());
				table.setFocus();
				table.setSelection(planList.indexOf(plan));
				List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getDiscountRule());
				discountPlanTableViewer.setInput(detailList);
			}
		});
	}
}
