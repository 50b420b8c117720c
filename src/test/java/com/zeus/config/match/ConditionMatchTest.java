/*
 * Checks the rule matching behind conditional config values, at two levels. The first test serves
 * items whose conditions test channel, user_id, pay_amount and ad_platform, then reads the
 * resulting values through ZeusConfig. The second test runs a table of single comparisons through
 * the parser, then through each operator directly and through ExpressionEvaluator, and requires
 * both to agree. The stub items and the ad platform are static, shared state, so @After puts both
 * back.
 */
package com.zeus.config.match;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.zeus.TestSupport;
import com.zeus.config.match.model.ExpressionTerm;
import com.zeus.config.match.operator.EqualOperator;
import com.zeus.config.match.operator.ExcludeOperator;
import com.zeus.config.match.operator.GreaterThanEqualOperator;
import com.zeus.config.match.operator.GreaterThanOperator;
import com.zeus.config.match.operator.IncludeOperator;
import com.zeus.config.match.operator.InOperator;
import com.zeus.config.match.operator.LessThanEqualOperator;
import com.zeus.config.match.operator.LessThanOperator;
import com.zeus.config.match.operator.NotInOperator;
import com.zeus.config.match.operator.Operator;
import com.zeus.config.match.operator.UnequalOperator;
import com.zeus.config.match.parse.ExpressionParser;
import com.zeus.core.api.ZeusConfig;
import com.zeus.core.plugin.PluginManager;
import com.zeus.core.risk.PayAmountTracker;
import com.zeus.stub.server.ConfigEndpoints;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConditionMatchTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void restore() {
        ConfigEndpoints.items = ConfigEndpoints.DEFAULT_ITEMS;
        ZeusConfig.getInstance().setAdPlatform(null);
    }

    @Test
    public void rulesMatchTheSdkValues() {
        // Each item has a key, a default value and expression/value pairs. Traced expectations:
        // for paid, the huawei rule fails and the uc rule needs pay_amount at least 600, so the
        // default free is used until the payment below. For skipped, the first rule fails on
        // channel and the second matches, giving uc. For platform, no ad platform gives none.
        ConfigEndpoints.items = "["
                + item("paid", "free", "channel == huawei && pay_amount >= 600", "huawei", "channel == uc && pay_amount >= 600", "paid")
                + "," + item("skipped", "default", "user_id == 42 && channel == huawei", "huawei", "channel == uc && user_id == 42", "uc")
                + "," + item("unknown", "default", "level >= 3 && channel == uc && channel like huawei", "uc")
                + "," + item("platform", "none", "ad_platform == hermes", "self", "ad_platform in gdt,csj", "network")
                + "]";
        // Re-initialising makes the config plugin fetch the replaced items from the stub.
        PluginManager.getInstance().init(RuntimeEnvironment.getApplication());
        ZeusConfig config = ZeusConfig.getInstance();
        TestSupport.await("test items", () -> config.getString("paid") != null);
        assertEquals("free", config.getString("paid"));
        assertEquals("uc", config.getString("skipped"));
        // The expression mixes a level field and a like word that no operator in the table below
        // covers, yet the item's value uc is still expected.
        assertEquals("uc", config.getString("unknown"));
        assertEquals("none", config.getString("platform"));
        config.setAdPlatform("hermes");
        assertEquals("self", config.getString("platform"));
        // csj is in the list gdt,csj, so the in rule picks network; hermes above matched the
        // equality rule instead.
        config.setAdPlatform("csj");
        assertEquals("network", config.getString("platform"));
        // After adding 6 through PayAmountTracker, the second rule of paid is expected to hold, so
        // the same key now reads paid instead of free.
        PayAmountTracker.addPayAmount(6);
        assertEquals("paid", config.getString("paid"));
    }

    @Test
    public void operatorsOnNumbersTextAndLists() {
        // Rows are {SDK value, operator and operand, expected result}. Numbers compare as numbers
        // when both sides parse, so 6 == 6.0 holds. Text is case-sensitive, since uc == UC fails.
        // Any side that fails to parse, such as abc or 1.2.3, makes an ordering comparison false.
        // A 20-digit value is still treated as larger than 1. List operands are trimmed, and their
        // items compare numerically, so 6 is in 5,6.0.
        Object[][] table = {
                {"6", "== 6.0", true}, {"uc", "== uc", true}, {"uc", "== UC", false}, {"abc", "== 6", false},
                {"uc", "!= huawei", true}, {"6", "!= 6", false},
                {"7", "> 6", true}, {"6", "> 6", false}, {"6.5", "> 6", true}, {"6", "> 5.5", true},
                {"6.1", "> 6.2", false}, {"abc", "> 1", false}, {"1", "> abc", false}, {"1.2.3", "> 1", false},
                {"6", ">= 6", true}, {"6.0", ">= 6", true}, {"5.9", ">= 6", false}, {"x", ">= 6", false},
                {"5", "< 6", true}, {"6", "< 6", false}, {"5.5", "< 5.6", true}, {"abc", "< 6", false},
                {"6", "<= 6", true}, {"6.5", "<= 6", false}, {"-1", "<= 0", true}, {"99999999999999999999", "<= 1", false},
                {"huawei_cn", "include wei", true}, {"uc", "include wei", false},
                {"uc", "exclude wei", true}, {"huawei", "exclude wei", false},
                {"oppo", "in huawei, oppo ,vivo", true}, {"6", "in 5,6.0", true}, {"uc", "in huawei,oppo", false},
                {"uc", "nin huawei,oppo", true}, {"oppo", "nin huawei,oppo", false},
        };
        // The order must match the ordinals of the comparison symbol enum, because operators are
        // picked by ordinal below. The getSymbol assertion catches any reordering.
        Operator<?>[] operators = {new IncludeOperator(), new ExcludeOperator(), new InOperator(), new NotInOperator(),
                new EqualOperator(), new UnequalOperator(), new GreaterThanOperator(), new LessThanOperator(),
                new GreaterThanEqualOperator(), new LessThanEqualOperator()};
        ExpressionParser parser = new ExpressionParser();
        ExpressionEvaluator evaluator = new ExpressionEvaluator();
        for (Object[] row : table) {
            String what = row[0] + " " + row[1];
            // The channel field name only makes the text a complete single term. Rows are checked
            // against the raw value, not a real channel.
            List<ExpressionTerm> terms = parser.parse("channel " + row[1]);
            assertEquals(what, 1, terms.size());
            ExpressionTerm.Comparison comparison = terms.get(0).getComparison();
            @SuppressWarnings("unchecked")
            Operator<ExpressionTerm.Comparison> operator = (Operator<ExpressionTerm.Comparison>) operators[comparison.getSymbol().ordinal()];
            assertEquals(what, comparison.getSymbol(), operator.getSymbol());
            assertEquals(what, row[2], operator.evaluate((String) row[0], comparison));
            // The evaluator must give the same answer as the matching operator for the whole term.
            assertEquals(what, row[2], evaluator.evaluate((String) row[0], terms.get(0)));
        }
    }

    /**
     * Builds one config item as JSON text. Rules must come in pairs of expression then value, so
     * an odd count would index past the end at rules[i + 1]. Only the expressions are escaped
     * through JSON.toJSONString. Keys and values are pasted in raw, so they must not contain
     * quotes.
     */
    private static String item(String key, String value, String... rules) {
        StringBuilder conditions = new StringBuilder();
        for (int i = 0; i < rules.length; i += 2) {
            conditions.append(i == 0 ? "" : ",").append("{\"exp\":").append(JSON.toJSONString(rules[i]))
                    .append(",\"value\":\"").append(rules[i + 1]).append("\"}");
        }
        return "{\"key\":\"" + key + "\",\"value\":\"" + value + "\",\"conditions\":[" + conditions + "]}";
    }
}
