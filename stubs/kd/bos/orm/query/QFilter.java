/* Stand-in for the platform's query filter: a property, an operator and a value. */
package kd.bos.orm.query;

public class QFilter {
    public final String property;
    public final String op;
    public final Object value;

    public QFilter(String property, String op, Object value) {
        this.property = property;
        this.op = op;
        this.value = value;
    }
}
