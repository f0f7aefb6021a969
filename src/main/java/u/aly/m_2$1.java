package u.aly;

import com.umeng.analytics.g;

/* 原为匿名内部类 */
class  m_2$1 extends g {
	final m_2 this$0;
	final r val$item;

	/* 原为匿名内部类 */
	 m_2$1(final m_2 this$0, final r val$item) {
		super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public void a() {
		// Passes the item fixed at construction to whatever m_2.a returns, resolved on each run.
		m_2.a(this.this$0).a(this.val$item);
	}
}
