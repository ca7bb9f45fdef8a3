/*
 * Runs two JSP tags against a page context built over a shared session and writer. It checks the
 * script markup each prints from doStartTag, plus the session and static state the layout tag
 * leaves behind.
 */
package com.calvodex.ads.fw.common.taglib;

import static com.calvodex.ads.fw.api.servlet.HostFakes.*;
import static org.junit.Assert.*;

import com.calvodex.ads.fw.ssl.SSLToolLib;
import java.io.StringWriter;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;
import org.junit.Test;

/** The JSP tags of the TLD printing their scripts. */
public class TagsTest {

	private final StringWriter out = new StringWriter();
	private final HttpSession session = session();
	private final PageContext page = page(session, out);

	@Test
	public void sslToolTagPrintsItsLoadScript() throws Exception {
		SSLToolLib tag = new SSLToolLib();
		tag.setPageContext(page);
		tag.setBackFunction("history.back");
		tag.doStartTag();
		// Flushes the page writer so the tag's output reaches out before it is compared.
		page.getOut().flush();
		assertEquals("<script>jsonObject='{\"resourceBundle\":\"null\",\"scriptResourceBundle\":\"null\",\"backFunc\":\"history.back\","
				+ "\"helpFunc\":\"SSLTool.openHelp\"}'; SSLTool.loadSSL()</script>", out.toString());
	}

	@Test
	public void layoutTagPrintsItsScriptAndKeepsTheDefaultLayoutId() throws Exception {
		com.calvodex.ads.fw.taglib.LayoutTag tag = new com.calvodex.ads.fw.taglib.LayoutTag();
		tag.setPageContext(page);
		tag.setUserId(999L);
		tag.setLayoutName("dashboard");
		tag.doStartTag();
		page.getOut().flush();
		// layoutTagId is generated per tag, so only the text up to that id is checked.
		assertTrue(out.toString(), out.toString().contains("LayoutUtil.triggerFunction('LoadLayout', '{\"layoutTagId\":" + tag.layoutTagId));
		assertSame(tag, session.getAttribute("layoutTag"));
		// The static map, keyed by tag id, holds layout id 1 though the tag was given no layout
		// id.
		assertEquals("1", LayoutTag.attributeMap.get(tag.layoutTagId).get("layoutId"));
	}
}
