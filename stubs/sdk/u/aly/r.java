/*
 * Stand-in for a class of the Umeng analytics SDK, which no registry serves: an analytics item
 * that u.aly.m_2$1 passes to m_2. The tree only uses it as a parameter type.
 */
package u.aly;

public class r {
}
