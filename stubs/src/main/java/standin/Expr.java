// Stand-in for the host platform's expression language, as select strings and data set steps write
// it, turned into H2 SQL: the caller resolves each name (a path becomes a joined column, a data set
// field a column of the step before, a filter variable a parameter); keywords, functions, literals
// and operators pass to H2, with three rewrites: + next to a string literal concatenates (stat+''),
// a null column concatenates as '' (the analysis plug-ins split "category,name,type" texts whose
// null parts come out empty), and in data set steps a null column compares below every value (the
// dormant plug-ins show the accounts with no journal rows, whose null count passed
// tradecount<tradenumber).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;

final class Expr {

    private static final Set<String> KEYWORDS = Set.of("case", "when", "then", "else", "end", "and", "or", "not",
            "in", "is", "null", "true", "false", "like", "between", "as", "exists", "distinct");

    private Expr() {
    }

    /** The tokens of an expression: quoted strings, numbers, names (a dotted path is one), operators. */
    static List<String> tokens(String s) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            int j = i + 1;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '\'') {
                while (j < n && (s.charAt(j) != '\'' || j + 1 < n && s.charAt(j + 1) == '\'')) {
                    j += s.charAt(j) == '\'' ? 2 : 1;
                }
                j++;
            } else if (Character.isDigit(c) || c == '.' && j < n && Character.isDigit(s.charAt(j))) {
                while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) {
                    j++;
                }
                if (j + 1 < n && (s.charAt(j) == 'e' || s.charAt(j) == 'E')
                        && (Character.isDigit(s.charAt(j + 1)) || "+-".indexOf(s.charAt(j + 1)) >= 0)) {
                    j += 2;
                    while (j < n && Character.isDigit(s.charAt(j))) {
                        j++;
                    }
                }
            } else if (Character.isLetter(c) || c == '_') {
                while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '.')) {
                    j++;
                }
            } else if (j < n && Set.of("||", "<>", "!=", "<=", ">=").contains(s.substring(i, j + 1))) {
                j++;
            }
            tokens.add(s.substring(i, Math.min(j, n)));
            i = j;
        }
        return tokens;
    }

    static boolean isName(String token) {
        return Character.isLetter(token.charAt(0)) || token.charAt(0) == '_';
    }

    private static boolean isKeyword(String token) {
        return KEYWORDS.contains(token.toLowerCase());
    }

    /** Splits a comma list at the commas outside parentheses and quotes. */
    static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        StringBuilder item = new StringBuilder();
        int depth = 0;
        for (String t : tokens(list)) {
            if (",".equals(t) && depth == 0) {
                items.add(item.toString());
                item.setLength(0);
                continue;
            }
            depth += "(".equals(t) ? 1 : ")".equals(t) ? -1 : 0;
            item.append(item.length() == 0 ? "" : " ").append(t);
        }
        items.add(item.toString());
        return items;
    }

    /**
     * An item "expression [as] alias" (the alias may follow a literal or a closing parenthesis
     * without a space): {expression, name}, the name being the alias or the item as written; null
     * for an empty item.
     */
    static String[] item(String item) {
        List<String> t = tokens(item);
        int n = t.size();
        if (n == 0) {
            return null;
        }
        String last = t.get(n - 1);
        if (n >= 3 && "as".equalsIgnoreCase(t.get(n - 2)) && isName(last)) {
            return new String[]{String.join(" ", t.subList(0, n - 2)), last};
        }
        if (n >= 2 && isName(last) && !isKeyword(last)) {
            String prev = t.get(n - 2);
            boolean operand = !isName(prev) ? prev.startsWith("'") || Character.isDigit(prev.charAt(0)) || ")".equals(prev)
                    : !isKeyword(prev) || Set.of("end", "null", "true", "false").contains(prev.toLowerCase());
            if (operand) {
                return new String[]{String.join(" ", t.subList(0, n - 1)), last};
            }
        }
        return new String[]{item.trim(), item.trim()};
    }

    /**
     * The SQL of an expression; names gives the SQL of each name, from the name and the token before
     * it. With nullsLow a null column compares below every value in a comparison of two single
     * operands (a < b, ...), as the host's data set does.
     */
    static String sql(String expr, BiFunction<String, String, String> names, boolean nullsLow) {
        List<String> t = tokens(expr);
        List<String> out = new ArrayList<>();
        List<Boolean> columns = new ArrayList<>();
        for (int i = 0; i < t.size(); i++) {
            String token = t.get(i);
            String prev = i > 0 ? t.get(i - 1).toLowerCase() : "";
            String next = i + 1 < t.size() ? t.get(i + 1) : "";
            boolean name = isName(token) && !isKeyword(token) && !"(".equals(next);
            if (name) {
                token = names.apply(token, prev);
                if (("||".equals(prev) || "||".equals(next)) && !"?".equals(token)) {
                    token = "COALESCE(" + token + ", '')";
                }
            } else if ("+".equals(token) && (prev.startsWith("'") || next.startsWith("'"))) {
                token = "||";
            }
            out.add(token);
            columns.add(name && !"?".equals(token));
        }
        for (int i = 1; nullsLow && i + 1 < out.size(); i++) {
            String op = out.get(i);
            int low = op.startsWith("<") ? i - 1 : i + 1;
            int high = 2 * i - low;
            if (Set.of("<", "<=", ">", ">=").contains(op) && columns.get(low) && operand(out.get(high), columns.get(high))
                    && (i < 2 || !ARITHMETIC.contains(out.get(i - 2))) && (i + 2 >= out.size() || !ARITHMETIC.contains(out.get(i + 2)))) {
                String both = out.get(i - 1) + " " + op + " " + out.get(i + 1);
                String nulls = op.length() == 1 && columns.get(high) ? out.get(low) + " IS NULL AND " + out.get(high) + " IS NOT NULL"
                        : out.get(low) + " IS NULL";
                out.set(i - 1, "(" + nulls + " OR " + both + ")");
                out.subList(i, i + 2).clear();
                columns.set(i - 1, false);
                columns.subList(i, i + 2).clear();
            }
        }
        return String.join(" ", out);
    }

    private static final Set<String> ARITHMETIC = Set.of("+", "-", "*", "/", "%", "||");

    private static boolean operand(String token, boolean column) {
        return column || "?".equals(token) || token.startsWith("'") || Character.isDigit(token.charAt(0));
    }
}
