package u.aly;

import com.umeng.analytics.g;

class m_2$2 extends g {

	final m_2 outer;

	m_2$2(final m_2 outer) {
		super();
		this.outer = outer;
	}

	@Override
	public void a() {
		// m_2.a(outer) is resolved each time a() runs, not at construction.
		m_2.a(this.outer).a();
	}
}
