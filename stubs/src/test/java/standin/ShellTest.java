package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

class ShellTest {

    @Test
    void scriptSeedsRowsAndPrintsThemBack() throws Exception {
        String script = "user 7 100\n"
                + "sql INSERT INTO t_bd_currency (id, number, name) VALUES (9001, 'USD', 'US dollar')\n"
                + "sql SELECT number, name FROM t_bd_currency WHERE id = 9001\n"
                + "sql SELECT nothing FROM nowhere\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Shell.run(new BufferedReader(new StringReader(script)), new PrintStream(out, true, StandardCharsets.UTF_8));
        String printed = out.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("number | name\nUSD | US dollar\n1 row(s)"), printed);
        assertTrue(printed.contains("> sql SELECT nothing FROM nowhere\nerror: "), printed);
        assertTrue(RequestContext.get().getCurrUserId() == 7 && RequestContext.get().getOrgId() == 100);
    }
}
