/*
 * Wizard for adding a plan: it registers the name, reward and discount pages in that order. Finish
 * saves the plan held by the name page, and cancel removes that plan if it has an id.
 */
package com.veldanex.account.wizard;

import com.veldanex.server.po.Plan;
import com.veldanex.server.service.ServiceFactory;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.wizard.Wizard;

public class PlanWizard extends Wizard {
	
	private PlanNameWizardPage planNameWizardPage;
	private Plan4RewardWizardPage plan4RewardWizardPage;
	private Plan4DiscountWizardPage plan4DiscountWizardPage;
	
	public PlanWizard() {
		setWindowTitle("新增优惠方案");
	}

	@Override
	public void addPages() {
		planNameWizardPage = new PlanNameWizardPage("planName");
		plan4RewardWizardPage = new Plan4RewardWizardPage("rewardCheck");
		// These page names are the keys that getPage lookups rely on.
		plan4DiscountWizardPage = new Plan4DiscountWizardPage("discountCheck");
		addPage(planNameWizardPage);
		addPage(plan4RewardWizardPage);
		addPage(plan4DiscountWizardPage);
	}

	@Override
	public boolean performFinish() {
		// Finish on the name page comes without a Next, which saves the plan
		ServiceFactory.getInstance().getCftPlanService().savePlan(planNameWizardPage.getPlan());
		return true;
	}
	
	@Override
	public boolean performCancel() {
		// Drop the plan already saved when leaving the first page
		Plan plan = planNameWizardPage.getPlan();
		// A plan with an empty id has nothing stored to remove.
		if(!StringUtils.isEmpty(plan.getId())) {
			ServiceFactory.getInstance().getCftPlanService().remove(plan);
		}
		return super.performCancel();
	}
}
