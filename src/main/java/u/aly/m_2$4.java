package u.aly;

import com.umeng.analytics.g;

/* 原为匿名内部类 */
class  m_2$4 extends g {
	final m_2 this$0;

	/* 原为匿名内部类 */
	 m_2$4(final m_2 this$0) {
		super();
		this.this$0 = this$0;
	}

	@Override
	public void a() {
		// m_2.a(this$0) is resolved each time a() runs, not at construction.
		m_2.a(this.this$0).c();
	}
}
