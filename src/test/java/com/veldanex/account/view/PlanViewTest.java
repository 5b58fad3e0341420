/*
 * Seeds reward rules, discount rules, plans and one card product, opens the plan view through its
 * command, and exercises listing, queries, sorting, the new-plan wizard, modify and view dialogs,
 * deletion, and the reward and discount interval dialogs. The run helper wraps Ui.run: each shell
 * that opens is matched by title against a map of replies, and the reply runs later on the UI
 * thread. A failure in a reply or in an SWT listener is kept in error and rethrown as an
 * AssertionError once the action ends. Each test works on plans with its own names.
 */
package com.veldanex.account.view;

import static org.eclipse.jface.dialogs.IDialogConstants.CANCEL_ID;
import static org.eclipse.jface.dialogs.IDialogConstants.FINISH_ID;
import static org.eclipse.jface.dialogs.IDialogConstants.NEXT_ID;
import static org.eclipse.jface.dialogs.IDialogConstants.OK_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldanex.account.Ui;
import com.veldanex.server.po.Plan;
import com.veldanex.server.po.RewardRule;
import com.veldanex.server.service.CftPlanService;
import com.veldanex.server.service.ServiceFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class PlanViewTest {

	/**
	 * Reads the database directly to check what the view saved or removed.
	 */
	static final CftPlanService PLANS = ServiceFactory.getInstance().getCftPlanService();
	/**
	 * Fragments of the five messages an interval dialog gives, in the order checks provokes them.
	 */
	static final String[] CHECKS = { "起始点，必须为整数", "结束点，必须为整数或者*", "结束点必须大于起始点", "定额，必须为整数", "为0-1之间的数值" };
	static PlanView view;
	/**
	 * First failure seen during a run; later ones are dropped, and run clears it before returning.
	 */
	static Throwable error;

	interface Step {
		void on(Shell shell) throws Exception;
	}

	@BeforeAll
	static void plans() throws Exception {
		// Rule text is intervals ended by #, each start-end-type-value; the detail list puts an
		// index in front, so 0-50-1-20 shows as 0-0-50-1-20.
		Ui.sql("INSERT INTO T_REWARD_RULE (id, rewardRule) VALUES ('pl-r1', '0-50-1-20#50-*-2-0.5#')");
		Ui.sql("INSERT INTO T_DISCOUNT_RULE (id, ruleType, discountRule) VALUES ('pl-d1', '1', '0-100-2-1#')");
		for (String id : new String[] { "pl-d2", "pl-d3", "pl-dm" }) {
			// pl-dm gets rule type 1, pl-d2 and pl-d3 type 2, and none of them has intervals.
			Ui.sql("INSERT INTO T_DISCOUNT_RULE (id, ruleType) VALUES (?, ?)", id, id.equals("pl-dm") ? "1" : "2");
		}
		// Each row is id, name, reward rule id and discount rule id; null leaves the plan without
		// that rule.
		String[][] plans = { { "pl-qa", "PLqa", "pl-r1", "pl-d1" }, { "pl-qb", "PLqb", null, "pl-d2" }, { "pl-qc", "PLqc", null, null },
				{ "pl-dup", "PLdup", null, null }, { "pl-m", "PLm", null, "pl-dm" }, { "pl-x1", "PLx1", null, null },
				{ "pl-x2", "PLx2", null, null }, { "pl-r", "PLr", null, null }, { "pl-d", "PLd", null, null }, { "pl-e", "PLd2", null, "pl-d3" } };
		for (String[] p : plans) {
			// The cast passes p's four values as separate parameters instead of as one array
			// value.
			Ui.sql("INSERT INTO T_PLAN (id, name, createTime, rewardRuleId, discountRuleId) VALUES (?, ?, '2026-01-01', ?, ?)", (Object[]) p);
		}
		// A card product that uses pl-x2, so deleting that plan must be refused.
		Ui.sql("INSERT INTO T_CARD_PRODUCTION (id, name, planId) VALUES ('pl-cp', 'PLcard', 'pl-x2')");
		view = Ui.call(() -> {
			PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("cftcard.account.commands.plan", null);
			return (PlanView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(PlanView.class.getName());
		});
	}

	/** Runs the action, failing on an exception in a listener; each shell it opens is answered (later, on the UI thread) by the step whose key is in its title, else closed. */
	@SuppressWarnings("unchecked")
	static List<String> run(Ui.Action action, Map<String, Step> replies) throws Exception {
		Consumer<Shell> reply = s -> {
			if ((s.getStyle() & SWT.TOOL) != 0) {
				return; // a tooltip goes with its dialog
			}
			// A shell is closed unless a key is found in its title; if several keys match, the
			// last one the loop reaches wins.
			Step step = Shell::close;
			for (Map.Entry<String, Step> e : replies.entrySet()) {
				step = s.getText().contains(e.getKey()) ? e.getValue() : step;
			}
			Step then = step;
			// The reply runs later from the event loop instead of inside the poll timer that found
			// the shell.
			s.getDisplay().asyncExec(() -> {
				try {
					then.on(s);
				} catch (Throwable t) {
					error = error == null ? t : error;
					if (!s.isDisposed()) {
						s.close();
					}
				}
			});
		};
		// Twenty copies of the same reply: up to twenty shells go through the title lookup, and
		// any later ones are just closed by Ui.run.
		Consumer<Shell>[] steps = new Consumer[20];
		Arrays.fill(steps, reply);
		List<String> texts = Ui.run(() -> {
			// an exception in a listener fails the test, instead of going to the workbench's log
			Display display = Display.getCurrent();
			Consumer<RuntimeException> logged = display.getRuntimeExceptionHandler();
			display.setRuntimeExceptionHandler(t -> error = error == null ? t : error);
			try {
				action.run();
			} finally {
				// The workbench's own handler is back in place even when the action throws.
				display.setRuntimeExceptionHandler(logged);
			}
		}, steps);
		// error is read and cleared before throwing, so one failure does not carry over into the
		// next run.
		Throwable t = error;
		error = null;
		if (t != null) {
			throw new AssertionError(t);
		}
		return texts;
	}

	static Table query(String name) throws Exception {
		Ui.run(() -> {
			// Activating the view first makes its page current before the name is typed and the
			// query runs.
			view.getSite().getPage().activate(view);
			Ui.field(Ui.get(view, "composite"), 0).setText(name);
			Ui.click(Ui.get(view, "composite"), "查询");
		});
		return Ui.get(view, "table");
	}

	/** The user's click (MouseDown, button 1, on the name cell) or double-click on the plan's row; no other row checked. */
	static List<String> click(String name, int type, Map<String, Step> replies) throws Exception {
		return run(() -> {
			Table table = Ui.get(view, "table");
			// Every check is cleared so that actions after the click act only on the row clicked.
			Arrays.stream(table.getItems()).forEach(i -> i.setChecked(false));
			for (int i = 0; i < table.getItemCount(); i++) {
				if (name.equals(table.getItem(i).getText(2))) {
					table.setSelection(i);
					// The event lands inside the name cell, 5 pixels from its left edge and at
					// half its height, as a real click would.
					Rectangle r = table.getItem(i).getBounds(2);
					Event e = new Event();
					e.button = 1;
					e.x = r.x + 5;
					e.y = r.y + r.height / 2;
					table.notifyListeners(type, e);
				}
			}
		}, replies);
	}

	static void pick(String name) throws Exception {
		click(name, SWT.MouseDown, Map.of());
	}

	static void button(Object owner, String field) throws Exception {
		((Button) Ui.get(owner, field)).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Dialog buttons carry their IDialogConstants id as data; get() fails if no button has this
	 * id.
	 */
	static void press(Shell s, int id) {
		Ui.find(s, Button.class).stream().filter(b -> Integer.valueOf(id).equals(b.getData())).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	static List<String> rows(Table t, int col) throws Exception {
		// With col < 0 each row's data object is read as a string, which for the detail tables is
		// the indexed interval text.
		return Ui.call(() -> Arrays.stream(t.getItems()).map(i -> col < 0 ? i.getData().toString() : i.getText(col)).collect(Collectors.toList()));
	}

	static void checkRow(String table) throws Exception {
		Ui.call(() -> {
			((Table) Ui.get(view, table)).getItem(0).setChecked(true);
			return null;
		});
	}

	/** Fills an interval dialog (reward or discount) and submits it. */
	static void entry(Shell s, String start, String end, int type, String value) {
		// Combo index 0 stores type 1 and index 1 stores type 2; for example, 5, *, 1, 0.5 saves
		// 5-*-2-0.5#.
		Ui.field(s, 1).setText(start);
		Ui.field(s, 2).setText(end);
		Ui.find(s, Combo.class).get(0).select(type);
		Ui.field(s, 3).setText(value);
		press(s, OK_ID);
	}

	/** Each check of an interval dialog in turn (start, end, order, fixed value, ratio), then a good entry. */
	static void checks(Shell s) {
		// Empty start; each refused entry leaves the dialog open for the next one.
		entry(s, "", "*", 0, "1");
		entry(s, "5", "0", 0, "1");
		// An end equal to the start is refused as well, so the end must be strictly greater.
		entry(s, "5", "5", 0, "1");
		entry(s, "5", "*", 0, "1.5");
		// A ratio of 1.0 is refused, while 0.5 on the next line is saved.
		entry(s, "5", "*", 1, "1.0");
		entry(s, "5", "*", 1, "0.5");
	}

	static void assertChecks(List<String> texts) {
		for (String check : CHECKS) {
			// Each message is looked for in all the shell texts joined together, wherever it
			// appeared.
			assertTrue(texts.toString().contains(check), check + " " + texts);
		}
	}

	// the menu opens the list; query by name and by rule type, sort by a header, a click shows the plan's intervals
	@Test
	public void listQuerySortAndDetails() throws Exception {
		Table table = query("PLq");
		// The first header click sorts names ascending, the second descending.
		Ui.run(() -> table.getColumn(2).notifyListeners(SWT.Selection, new Event()));
		assertEquals(List.of("PLqa", "PLqb", "PLqc"), rows(table, 2));
		Ui.run(() -> table.getColumn(2).notifyListeners(SWT.Selection, new Event()));
		assertEquals(List.of("PLqc", "PLqb", "PLqa"), rows(table, 2));
		Ui.run(() -> {
			Combo type = Ui.get(view, "discountRuleCombo");
			// Index 2 keeps only PLqb, whose discount rule has type 2; the combo goes back to 0 so
			// the next query is unfiltered.
			type.select(2);
			Ui.click(Ui.get(view, "composite"), "查询");
			type.select(0);
		});
		assertEquals(List.of("PLqb"), rows(table, 2));
		query("PLq");
		pick("PLqa");
		// PLqa's two reward intervals and one discount interval show with their index in front.
		assertEquals(List.of("0-0-50-1-20", "1-50-*-2-0.5"), rows(Ui.get(view, "rewardPlanTable"), -1));
		assertEquals(List.of("0-0-100-2-1"), rows(Ui.get(view, "discountPlanTable"), -1));
	}

	// the wizard checks the name, Next (not typing) saves the plan, as does Finish on the name page, the reward page adds an interval, the discount page
	// wants a rule type first; Cancel removes the saved plan and its rule
	@Test
	public void newPlanWizard() throws Exception {
		Plan[] saved = new Plan[1];
		List<String> texts = run(() -> Ui.click(Ui.get(view, "composite"), "新增"), Map.of("新增优惠方案", s -> {
			// The shell's data is its WizardDialog, whose current page holds nameText.
			WizardDialog wizard = (WizardDialog) s.getData();
			IWizardPage page = wizard.getCurrentPage();
			Text name = Ui.get(page, "nameText");
			String[] errors = new String[4];
			String[] names = { " ", "PL w", "PLdup", "PLwiz" };
			// Blank, containing a space, already used by a seeded plan, then valid, which clears
			// the error.
			for (int i = 0; i < 4; i++) {
				name.setText(names[i]);
				errors[i] = page.getErrorMessage();
			}
			assertEquals(Arrays.asList("方案名称不能为空", "方案名称应为字母、数字或汉字", "方案名已经存在，请重新输入", null), Arrays.asList(errors));
			for (String check : new String[] { "rewardCheck", "discountCheck" }) {
				((Button) Ui.get(page, check)).setSelection(true);
				button(page, check);
			}
			assertEquals(0, PLANS.getPlanListByName("PLwiz").size());
			press(s, NEXT_ID);
			assertEquals(1, PLANS.getPlanListByName("PLwiz").size());
			// Adding opens the interval dialog, which the second reply fills with 0, * and a fixed
			// 10.
			button(wizard.getCurrentPage(), "rewardAddBtn");
			assertEquals(1, ((Table) Ui.get(wizard.getCurrentPage(), "rewardTable")).getItemCount());
			// Taken before Cancel so that the rule's id can be looked up once it should be gone.
			saved[0] = PLANS.getPlanListByName("PLwiz").get(0);
			press(s, NEXT_ID);
			// With no rule type chosen, this add gives only the message checked below.
			button(wizard.getCurrentPage(), "discountAddBtn");
			press(s, CANCEL_ID);
		}, "新增积分区间规则", s -> entry(s, "0", "*", 0, "10")));
		assertTrue(texts.toString().contains("请先设置打折规则计算方式！"), texts.toString());
		assertEquals("0-*-1-10#", saved[0].getRewardRule().getRewardRule());
		assertEquals(0, PLANS.getPlanListByName("PLwiz").size());
		// Cancel removed the plan's reward rule row as well as the plan.
		assertNull(PLANS.find(RewardRule.class, saved[0].getRewardRule().getId()));
		run(() -> Ui.click(Ui.get(view, "composite"), "新增"), Map.of("新增优惠方案", s -> {
			((Text) Ui.get(((WizardDialog) s.getData()).getCurrentPage(), "nameText")).setText("PLfin");
			// Finish straight from the name page saves the plan too.
			press(s, FINISH_ID);
		}));
		assertEquals(1, PLANS.getPlanListByName("PLfin").size());
	}

	// 修改 renames the checked plan and sets its rule type (an illegal name refused first); a double-click views it read-only
	@Test
	public void modifyAndViewPlan() throws Exception {
		query("PLm");
		pick("PLm");
		List<String> texts = run(() -> Ui.click(Ui.get(view, "composite"), "修改"), Map.of("修改方案", s -> {
			// A name with a space is refused and the dialog stays open; then a valid name and
			// rule-type index 2 are saved.
			Ui.field(s, 0).setText("PL m");
			press(s, OK_ID);
			Ui.field(s, 0).setText("PLm2");
			Ui.find(s, Combo.class).get(0).select(2);
			press(s, OK_ID);
		}));
		assertTrue(texts.toString().contains("方案名称输入错误，不能包含非法字符"), texts.toString());
		Plan plan = PLANS.find(Plan.class, "pl-m");
		assertEquals("PLm2", plan.getName());
		assertEquals("2", plan.getDiscountRule().getRuleType());
		// The double-click opens the read-only dialog on the renamed plan.
		texts = click("PLm2", SWT.MouseDoubleClick, Map.of("查看方案", s -> {
			assertFalse(Ui.field(s, 0).getEnabled());
			assertFalse(Ui.find(s, Combo.class).get(0).getEnabled());
			press(s, CANCEL_ID);
		}));
		assertTrue(texts.get(0).startsWith("PLm2 -- 查看方案: 方案名称 PLm2"), texts.toString());
	}

	// a free plan is deleted; a plan that a card product uses is refused and stays
	@Test
	public void deletePlans() throws Exception {
		query("PLx");
		Map<String, Step> confirm = Map.of("删除提示", s -> press(s, OK_ID));
		pick("PLx1");
		assertTrue(run(() -> Ui.click(Ui.get(view, "composite"), "删除"), confirm).toString().contains("删除成功！"));
		pick("PLx2");
		List<String> texts = run(() -> Ui.click(Ui.get(view, "composite"), "删除"), confirm);
		assertTrue(texts.toString().contains("该卡方案在卡产品中已经使用，不能删除！"), texts.toString());
		assertNull(PLANS.find(Plan.class, "pl-x1"));
		assertNotNull(PLANS.find(Plan.class, "pl-x2"));
	}

	// reward intervals of a plan without a reward rule: add cancelled, add (with the dialog's checks), edit, delete
	@Test
	public void rewardIntervals() throws Exception {
		Table details = Ui.get(view, "rewardPlanTable");
		query("PLr");
		pick("PLr");
		run(() -> button(view, "rewardAddBtn"), Map.of());
		// Each action is preceded by pick, so the plan row is selected again first.
		pick("PLr");
		assertChecks(run(() -> button(view, "rewardAddBtn"), Map.of("新增积分区间规则", PlanViewTest::checks)));
		// Only the last, valid entry was saved, and the list shows it with index 0.
		assertEquals("5-*-2-0.5#", PLANS.find(Plan.class, "pl-r").getRewardRule().getRewardRule());
		assertEquals(List.of("0-5-*-2-0.5"), rows(details, -1));
		pick("PLr");
		checkRow("rewardPlanTable");
		run(() -> button(view, "rewardEditBtn"), Map.of("修改积分区间规则", s -> {
			// The edit dialog opens filled with the checked interval's start.
			assertEquals("5", Ui.field(s, 1).getText());
			entry(s, "10", "*", 1, "0.5");
		}));
		assertEquals(List.of("0-10-*-2-0.5"), rows(details, -1));
		pick("PLr");
		checkRow("rewardPlanTable");
		run(() -> button(view, "rewardDelBtn"), Map.of("删除积分区间规则", s -> press(s, OK_ID)));
		// Deleting the only interval leaves the rule in place with empty rule text.
		assertEquals("", PLANS.find(Plan.class, "pl-r").getRewardRule().getRewardRule());
		assertEquals(List.of(), rows(details, -1));
	}

	// discount intervals: refused without a rule type, then add (checks, example tooltip), edit, delete
	@Test
	public void discountIntervals() throws Exception {
		Table details = Ui.get(view, "discountPlanTable");
		query("PLd");
		pick("PLd");
		// PLd has no discount rule, so adding is refused with a message.
		List<String> texts = run(() -> button(view, "discountAddBtn"), Map.of());
		assertTrue(texts.toString().contains("请先修改方案，设置打折规则计算方式！"), texts.toString());
		pick("PLd2");
		texts = run(() -> button(view, "discountAddBtn"), Map.of("新增打折区间规则", s -> {
			// Waits up to 5 seconds, dispatching events, for the example tip to open as a child
			// shell of the dialog.
			s.forceActive();
			for (long end = System.currentTimeMillis() + 5000; s.getShells().length == 0 && System.currentTimeMillis() < end;) {
				if (!s.getDisplay().readAndDispatch()) {
					Thread.sleep(20);
				}
			}
			Shell tip = s.getShells()[0];
			// The tip holds a Browser or a Label and opens to the right of the dialog's left edge.
			assertTrue(tip.isVisible() && (tip.getChildren()[0] instanceof Browser || tip.getChildren()[0] instanceof Label));
			assertTrue(tip.getBounds().x > s.getBounds().x);
			checks(s);
		}));
		// The first shell text is the dialog's own, with its labels.
		assertTrue(texts.get(0).contains("积分区间下限"), texts.toString());
		assertChecks(texts);
		assertEquals("5-*-2-0.5#", PLANS.find(Plan.class, "pl-e").getDiscountRule().getDiscountRule());
		pick("PLd2");
		checkRow("discountPlanTable");
		// Index 0 stores type 1, so start 5, end 100 and value 3 show as 0-5-100-1-3.
		run(() -> button(view, "discountEditBtn"), Map.of("修改打折区间规则", s -> entry(s, "5", "100", 0, "3")));
		assertEquals(List.of("0-5-100-1-3"), rows(details, -1));
		pick("PLd2");
		checkRow("discountPlanTable");
		run(() -> button(view, "discountDelBtn"), Map.of("删除积分区间规则", s -> press(s, OK_ID)));
		// As with reward rules, deleting the only interval leaves empty rule text.
		assertEquals("", PLANS.find(Plan.class, "pl-e").getDiscountRule().getDiscountRule());
		assertEquals(List.of(), rows(details, -1));
	}
}
