/*
 * Builds a ManagerIoCImpl from ioc-test.xml and drives transfer requests through it, checking
 * which rows of a temporary table survive. The manager maps a request to an action by its action
 * name, or by its class name when that is null; a ControllerBindingAction hands the context to its
 * controller, which runs a list of actions in one or several transactions. RecordAction inserts
 * rows, GateAction succeeds, throws or aborts with rollback according to the request's mode, and
 * the result code reports the outcome.
 */
package com.normerix.biz.common.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.biz.command.result.ResultCode;
import com.normerix.biz.common.enums.AlipaySystemResultCode;
import com.normerix.biz.common.ioc.action.Action;
import com.normerix.biz.common.ioc.action.ActionContext;
import com.normerix.biz.common.ioc.action.BaseActionContext;
import com.normerix.biz.common.ioc.action.ControllerBindingAction;
import com.normerix.biz.common.ioc.controller.Controller;
import com.normerix.biz.common.ioc.manager.ManagerIoCImpl;
import com.normerix.biz.common.ioc.request.ActionRequest;
import com.normerix.biz.common.ioc.result.ActionResult;
import com.normerix.biz.common.ioc.result.BaseActionResult;

public class ManagerIoCTest {

    /**
     * Exposes the protected processInternal and supplies the context and default result it builds
     * on.
     */
    public static class TestManager extends ManagerIoCImpl {
        public ActionResult process(ActionRequest request) {
            return processInternal(request);
        }

        protected BaseActionContext createActionContext(ActionRequest request) {
            BaseActionContext context = new BaseActionContext();
            // The result starts as SUCCESS; an action may overwrite its code.
            context.setActionResult(getDefaultResult(ResultCode.SUCCESS));
            return context;
        }

        /**
         * Builds a result carrying whatever code it is given.
         */
        protected ActionResult getDefaultResult(ResultCode resultCode) {
            BaseActionResult result = new BaseActionResult();
            result.setResultCode(resultCode);
            return result;
        }
    }

    /** main action: hands the context to its controller */
    public static class BindingAction implements ControllerBindingAction {
        private Controller controller;

        public Controller getController() {
            return controller;
        }

        public void setController(Controller controller) {
            this.controller = controller;
        }

        /**
         * Returns CONTINUE so the controller goes on to run its actions.
         */
        public int execute(ActionContext context) {
            return CONTINUE;
        }
    }

    /** writes one row */
    public static class RecordAction implements Action {
        private JdbcTemplate jdbcTemplate;
        private String       name;

        public int execute(ActionContext context) {
            // Inserts the configured name through the shared JdbcTemplate, so the row joins
            // whatever transaction the controller has open.
            jdbcTemplate.update("INSERT INTO ioc_record (name) VALUES (?)", name);
            return CONTINUE;
        }

        public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
            this.jdbcTemplate = jdbcTemplate;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /** fails as the request says */
    public static class GateAction implements Action {
        public int execute(ActionContext context) {
            // The cast requires every request reaching this action to be a TransferRequest.
            String mode = ((TransferRequest) context.getActionRequest()).getMode();
            if ("throw".equals(mode)) {
                throw new IllegalArgumentException("gate closed");
            }
            // Sets RESOURCE_LIMIT_EXCEED on the result before asking for rollback, so the caller
            // sees that code instead of SUCCESS.
            if ("abort".equals(mode)) {
                ((BaseActionResult) context.getActionResult())
                    .setResultCode(AlipaySystemResultCode.RESOURCE_LIMIT_EXCEED);
                return ABORT_AND_ROLLBACK;
            }
            return CONTINUE;
        }
    }

    private static ClassPathXmlApplicationContext context;
    private static TestManager                    manager;
    private static JdbcTemplate                   jdbc;

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("ioc-test.xml");
        manager = (TestManager) context.getBean("manager");
        jdbc = (JdbcTemplate) context.getBean("jdbcTemplate");
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    /**
     * Runs before each test so every test starts with an empty table.
     */
    @Before
    public void freshTable() {
        // a temporary table of the test's own connection: gone when the connection closes
        jdbc.execute("DROP TEMPORARY TABLE IF EXISTS ioc_record");
        // InnoDB makes the table transactional, so its inserts can be rolled back.
        jdbc.execute("CREATE TEMPORARY TABLE ioc_record (name VARCHAR(16)) ENGINE=InnoDB");
    }

    @Test
    public void oneTransactionController() {
        ActionResult ok = manager.process(new TransferRequest("transferAction", "ok"));
        assertTrue(ok.isSuccess());
        // Rows are read sorted by name, so the list does not show insertion order.
        assertEquals("[a, b, c]", rows().toString());

        jdbc.execute("DELETE FROM ioc_record");
        // found by the request's class name; the failing action rolls back the in-transaction row
        ActionResult failed = manager.process(new TransferRequest(null, "throw"));
        assertSame(ResultCode.GENERIC_FAILURE, failed.getResultCode());
        assertEquals("[a]", rows().toString());
    }

    @Test
    public void multiTransactionController() {
        ActionResult ok = manager.process(new TransferRequest("batchAction", "ok"));
        assertTrue(ok.isSuccess());
        // With "ok" all four record actions commit.
        assertEquals("[a, b, c, d]", rows().toString());

        jdbc.execute("DELETE FROM ioc_record");
        // ABORT_AND_ROLLBACK undoes only the segment it runs in and stops the list
        ActionResult aborted = manager.process(new TransferRequest("batchAction", "abort"));
        assertFalse(aborted.isSuccess());
        assertSame(AlipaySystemResultCode.RESOURCE_LIMIT_EXCEED, aborted.getResultCode());
        // Result [a, b]: the segments before the gate keep their rows, while the gate's segment
        // and the actions after it add none.
        assertEquals("[a, b]", rows().toString());
    }

    @Test
    public void unknownActionFails() {
        // An action name with no matching bean gives GENERIC_FAILURE rather than an exception.
        assertSame(ResultCode.GENERIC_FAILURE,
            manager.process(new TransferRequest("noSuchAction", "ok")).getResultCode());
    }

    /**
     * Sorted by name so the comparison strings are deterministic.
     */
    private List<String> rows() {
        return jdbc.queryForList("SELECT name FROM ioc_record ORDER BY name", String.class);
    }
}
