/*
 * Stand-in for a class of the Umeng analytics SDK, which no registry serves: the store that
 * u.aly.m_2$1..$4 pass analytics work to. Nothing in the tree creates an m_2 or runs those
 * classes, and there is no analytics server here, so its steps do nothing. It has no anonymous
 * or inner classes, because the tree already holds the classes javac would name m_2$1..$4.
 */
package u.aly;

public class m_2 {

	static m_2 a(m_2 m) {
		return m;
	}

	public void a(r item) {
	}

	public void a() {
	}

	public void b() {
	}

	public void c() {
	}
}
