/*
 * Base of the services: runs parameterized JDBC statements, maps result rows to the po classes
 * through an explicit class-to-table and column mapping, and offers generic find-by-id and delete.
 * Subclasses build filtered list SQL with addCondition, contains, toInt, toDecimal and orderBy,
 * then run it through queryList or update. They override mapRow for row shapes of their own. Each
 * statement opens and closes its own connection, so nothing is held between calls.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.po.DiscountRule;
import com.veldanex.server.po.Function;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.Plan;
import com.veldanex.server.po.RewardRule;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 公共服务：按 id 查找与删除，视图的列表查询，以及子类共用的 JDBC 操作。
 */
public class CftBaseService {

	// 方案连同它的两个规则一次查出 (规则不存在时那几列为 null)
	protected static final String PLAN_SELECT = "SELECT p.id, p.name, p.createTime,"
			+ " r.id AS rId, r.ruleName AS rName, r.createTime AS rTime, r.rewardRule,"
			+ " d.id AS dId, d.ruleName AS dName, d.createTime AS dTime, d.ruleType, d.discountRule"
			+ " FROM T_PLAN p"
			+ " LEFT JOIN T_REWARD_RULE r ON p.rewardRuleId = r.id"
			+ " LEFT JOIN T_DISCOUNT_RULE d ON p.discountRuleId = d.id";

	/**
	 * 按 id 查找，没有时返回 null。
	 */
	public <T> T find(Class<T> cls, String id) {
		// A null id returns null without touching the database.
		if (id == null) {
			return null;
		}
		String sql;
		// Plans use the joined select so their rules come back filled in; other types read their
		// own table, and a class with no table throws IllegalArgumentException before any query
		// runs.
		if (cls == Plan.class) {
			sql = PLAN_SELECT + " WHERE p.id = ?";
		} else {
			sql = "SELECT * FROM " + tableOf(cls) + " WHERE id = ?";
		}
		List<T> list = queryList(cls, sql, id);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 删除该对象对应的行。
	 */
	public void remove(Object o) {
		if (o == null) {
			return;
		}
		// Both the table and the id come from the object's type, so an unsupported type throws
		// IllegalArgumentException; an object whose id is null matches no row, since "id = NULL"
		// is never true in SQL.
		update("DELETE FROM " + tableOf(o.getClass()) + " WHERE id = ?", idOf(o));
	}

	/**
	 * 视图的列表查询：queryMap 为查询条件，po 为排序 (sortField, sortOrder)。
	 */
	public List<?> findList(Map<String, String> queryMap, Map<String, String> po) {
		// Returns an empty list unless a subclass overrides it.
		return new ArrayList<Object>();
	}

	/* ---------- 子类共用 ---------- */

	protected static String newId() {
		// A random UUID without its four hyphens, giving 32 hexadecimal characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	protected static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	// 执行查询，每行按 cls 映射 (见 mapRow)
	protected <T> List<T> queryList(Class<T> cls, String sql, Object... params) {
		List<T> list = new ArrayList<T>();
		// Try-with-resources closes the result set, statement and connection in that order, even
		// when mapping fails.
		try (Connection conn = Database.getConnection();
				PreparedStatement ps = prepare(conn, sql, params);
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				// cls.cast throws ClassCastException if mapRow returns an object of another type.
				list.add(cls.cast(mapRow(cls, rs)));
			}
		} catch (SQLException e) {
			// Wrapped unchecked so callers need no throws clause; the SQLException is kept as the
			// cause.
			throw new RuntimeException(e);
		}
		return list;
	}

	// 执行增删改，返回影响的行数
	protected int update(String sql, Object... params) {
		try (Connection conn = Database.getConnection();
				PreparedStatement ps = prepare(conn, sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object[] params)
			throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters count from 1, so params[0] binds the first ?.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	protected static String emptyToNull(String s) {
		return isEmpty(s) ? null : s;
	}

	// 值不为 null 时追加一个条件及其参数
	protected static void addCondition(StringBuffer sql, List<Object> params, String condition, Object value) {
		// The order of addCondition calls sets the order of both the ? marks and params, and the
		// two must line up.
		if (value != null) {
			sql.append(" AND ").append(condition);
			params.add(value);
		}
	}

	// LIKE 的"包含"参数，转义通配符；条件写成 "col LIKE ? ESCAPE '\'"
	protected static String contains(String s) {
		if (isEmpty(s)) {
			return null;
		}
		// Backslash is escaped first so the escapes added for % and _ are not doubled; for example
		// "a%b" becomes "%a\%b%".
		return "%" + s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
	}

	protected static Integer toInt(String s) {
		// Only null or "" count as absent; other text is trimmed and parsed, so non-numeric text,
		// spaces alone included, throws NumberFormatException.
		return isEmpty(s) ? null : Integer.valueOf(s.trim());
	}

	protected static BigDecimal toDecimal(String s) {
		return isEmpty(s) ? null : new BigDecimal(s.trim());
	}

	/**
	 * ORDER BY 子句。sortColumns 每行为 {排序字段常量, 列}，只有在其中的 sortField 才生效；
	 * sortOrder 只认 asc / desc。defaultOrder 总是排在最后。
	 */
	protected static String orderBy(Map<String, String> po, String[][] sortColumns, String defaultOrder) {
		// Only a field listed in sortColumns is used, and the SQL only ever gets column text from
		// that table, never text from the map; for example sortField "name" with sortOrder "DESC"
		// against the plan columns gives " ORDER BY p.name DESC, p.createTime, p.name, p.id".
		String field = po == null ? null : po.get("sortField");
		if (field != null) {
			for (String[] sortColumn : sortColumns) {
				if (sortColumn[0].equals(field)) {
					String order = "desc".equalsIgnoreCase(po.get("sortOrder")) ? " DESC" : " ASC";
					return " ORDER BY " + sortColumn[1] + order + ", " + defaultOrder;
				}
			}
		}
		// A null po, a missing sortField or an unknown one all fall back to the default order
		// alone.
		return " ORDER BY " + defaultOrder;
	}

	/* ---------- 表与行映射 ---------- */

	private static String tableOf(Class<?> cls) {
		// Matched by exact class, so a subclass of a po type has no table here.
		if (cls == AccountInfo.class) {
			return "T_ACCOUNT";
		} else if (cls == Card.class) {
			return "T_CARD";
		} else if (cls == CardProduction.class) {
			return "T_CARD_PRODUCTION";
		} else if (cls == Plan.class) {
			return "T_PLAN";
		} else if (cls == RewardRule.class) {
			return "T_REWARD_RULE";
		} else if (cls == DiscountRule.class) {
			return "T_DISCOUNT_RULE";
		} else if (cls == Operator.class) {
			return "T_OPERATOR";
		} else if (cls == Function.class) {
			return "T_FUNCTION";
		}
		throw new IllegalArgumentException("没有对应的表: " + cls.getName());
	}

	private static String idOf(Object o) {
		if (o instanceof AccountInfo) {
			return ((AccountInfo) o).getId();
		} else if (o instanceof Card) {
			return ((Card) o).getId();
		} else if (o instanceof CardProduction) {
			return ((CardProduction) o).getId();
		} else if (o instanceof Plan) {
			return ((Plan) o).getId();
		} else if (o instanceof RewardRule) {
			return ((RewardRule) o).getId();
		} else if (o instanceof DiscountRule) {
			return ((DiscountRule) o).getId();
		} else if (o instanceof Operator) {
			return ((Operator) o).getId();
		} else if (o instanceof Function) {
			return ((Function) o).getId();
		}
		throw new IllegalArgumentException("没有对应的表: " + o.getClass().getName());
	}

	// 当前行映射为 cls 的对象；子类可处理自己的行类型
	protected Object mapRow(Class<?> cls, ResultSet rs) throws SQLException {
		// Column names are the bare table column names, so these mappers fit SELECT * rows; a plan
		// needs the aliased columns of PLAN_SELECT instead.
		if (cls == AccountInfo.class) {
			return toAccountInfo(rs);
		} else if (cls == Card.class) {
			Card card = new Card();
			card.setId(rs.getString("id"));
			card.setCardNum(rs.getString("cardNum"));
			card.setUseTypeId(rs.getString("useTypeId"));
			card.setCardProductionId(rs.getString("cardProductionId"));
			return card;
		} else if (cls == CardProduction.class) {
			CardProduction cp = new CardProduction();
			cp.setId(rs.getString("id"));
			cp.setName(rs.getString("name"));
			cp.setPlanId(rs.getString("planId"));
			return cp;
		} else if (cls == Plan.class) {
			return toPlan(rs);
		} else if (cls == RewardRule.class) {
			RewardRule rule = new RewardRule();
			rule.setId(rs.getString("id"));
			rule.setRuleName(rs.getString("ruleName"));
			rule.setCreateTime(rs.getString("createTime"));
			rule.setRewardRule(rs.getString("rewardRule"));
			return rule;
		} else if (cls == DiscountRule.class) {
			DiscountRule rule = new DiscountRule();
			rule.setId(rs.getString("id"));
			rule.setRuleName(rs.getString("ruleName"));
			rule.setCreateTime(rs.getString("createTime"));
			rule.setRuleType(rs.getString("ruleType"));
			rule.setDiscountRule(rs.getString("discountRule"));
			return rule;
		} else if (cls == Operator.class) {
			Operator operator = new Operator();
			operator.setId(rs.getString("id"));
			operator.setName(rs.getString("name"));
			return operator;
		} else if (cls == Function.class) {
			Function function = new Function();
			function.setId(rs.getString("id"));
			function.setName(rs.getString("name"));
			function.setIndex(rs.getInt("functionIndex"));
			return function;
		}
		throw new IllegalArgumentException("无法映射: " + cls.getName());
	}

	protected static AccountInfo toAccountInfo(ResultSet rs) throws SQLException {
		AccountInfo a = new AccountInfo();
		a.setId(rs.getString("id"));
		a.setAccountNo(rs.getString("accountNo"));
		// getInt gives 0 for a NULL rewards column, while getBigDecimal gives null for NULL
		// amounts.
		a.setRewards(rs.getInt("rewards"));
		a.setAmount(rs.getBigDecimal("amount"));
		a.setTotalTransAmt(rs.getBigDecimal("totalTransAmt"));
		a.setCardTransAmt(rs.getBigDecimal("cardTransAmt"));
		a.setCashTransAmt(rs.getBigDecimal("cashTransAmt"));
		a.setStatus(rs.getString("status"));
		a.setDeadLine(rs.getString("deadLine"));
		return a;
	}

	// PLAN_SELECT 的一行
	private static Plan toPlan(ResultSet rs) throws SQLException {
		Plan plan = new Plan();
		plan.setId(rs.getString("id"));
		plan.setName(rs.getString("name"));
		plan.setCreateTime(rs.getString("createTime"));
		// A NULL rId means the left join found no reward rule, so the plan keeps a null rule
		// rather than an empty one.
		if (rs.getString("rId") != null) {
			RewardRule reward = new RewardRule();
			reward.setId(rs.getString("rId"));
			reward.setRuleName(rs.getString("rName"));
			reward.setCreateTime(rs.getString("rTime"));
			reward.setRewardRule(rs.getString("rewardRule"));
			plan.setRewardRule(reward);
		}
		// The same applies to the discount rule through dId.
		if (rs.getString("dId") != null) {
			DiscountRule discount = new DiscountRule();
			discount.setId(rs.getString("dId"));
			discount.setRuleName(rs.getString("dName"));
			discount.setCreateTime(rs.getString("dTime"));
			discount.setRuleType(rs.getString("ruleType"));
			discount.setDiscountRule(rs.getString("discountRule"));
			plan.setDiscountRule(discount);
		}
		return plan;
	}
}
