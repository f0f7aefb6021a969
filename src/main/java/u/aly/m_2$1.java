/*
 * Its a() override passes the stored item to a() on whatever m_2.a(outer) returns at run time.
 */
package u.aly;

import com.umeng.analytics.g;

class m_2$1 extends g {
	final m_2 outer;
	final r item;

	m_2$1(final m_2 outer, final r item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void a() {
		m_2.a(this.outer).a(this.item);
	}
}
