/*
 * Renders a page fragment from a JSP file cached under /cachedir, regenerating the file when
 * caching is off, no timestamp is recorded, or the file is older than cacheTime minutes. doTag
 * looks up a ClipsCacheBean by cacheId, fills the # placeholders in its request address from
 * paramString and derives a per-parameter file id, then compares the time ClipsCache holds for
 * that id with the clock. ClipsCacheConfigUtil.generatorFile writes the file,
 * ClipsCache.addClipsCache records the time only after a successful write, and pageContext.include
 * inserts the file.
 */
package net.calnevik.core.base.taglib;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import net.calnevik.core.clipscacheconfig.bean.ClipsCacheBean;
import net.calnevik.core.clipscacheconfig.cache.ClipsCache;
import net.calnevik.core.clipscacheconfig.util.ClipsCacheConfigUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 页面局部缓存标签
 * 
 */
public class ClipsCacheTag extends SimpleTagSupport {
    /**
     * Key passed to ClipsCacheConfigUtil.getClipsCacheBean; when it is empty or null the tag
     * writes nothing.
     */
    private String cacheId;
    private String paramString;
    /**
     * 是否缓存（1为缓存）
     */
    private int cache = 1;
    /**
     * 可根据需求设定局部缓存时间（分钟）
     */
    private int cacheTime = 120;

    /**
     * 获取缓存时间（分钟）
     * 
     * @return cacheTime
     */
    public int getCacheTime() {
        return cacheTime;
    }

    /**
     * 设定缓存时间（分钟）
     * 
     * @param cacheTime
     */
    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    /**
     * 获取是否缓存，默认缓存
     * 
     * @return cache
     */
    public int getCache() {
        return cache;
    }

    /**
     * 设置是否缓存 cache
     */
    public void setCache(int cache) {
        this.cache = cache;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public String getParamString() {
        return paramString;
    }

    public void setParamString(String paramString) {
        this.paramString = paramString;
    }

    /**
     * 标签主运行区
     */
    @Override
    public void doTag() throws JspException, IOException {
        if (StringUtils.isNotEmpty(getCacheId())) {
            ClipsCacheBean clipsCacheBean = ClipsCacheConfigUtil.getClipsCacheBean(getCacheId());
            PageContext pageContext = (PageContext) getJspContext();
            if (clipsCacheBean != null) {
                String id = clipsCacheBean.getId();
                String urlAddr = clipsCacheBean.getRequestAddress();
                if (StringUtils.isNotEmpty(getParamString())) {
                    String[] params = getParamString().split(",");
                    if (params != null && params.length > 0) {
                        for (String p : params) {
                            String[] attrs = p.split(":");
                            if (attrs != null && attrs.length == 2) {
                                // replaceFirst reads "#"+name as a regular expression and the
                                // value as a replacement string; entries with more than one colon
                                // match neither branch and are ignored.
                                urlAddr = urlAddr.replaceFirst("#" + attrs[0], attrs[1]);
                            } else if (attrs != null && attrs.length == 1) {
                                urlAddr = urlAddr.replaceFirst("#" + attrs[0], "");
                            }
                        }
                        // Each parameter set gets its own file: bean id news with paramString
                        // type:3,page gives news___type-++-3,page, while the address
                        // /list?type=#type&p=#page becomes /list?type=3&p=.
                        id = id + "___" + getParamString().replaceAll(":", "-++-");
                    }
                }
                // A value above zero is taken as the epoch milliseconds of the last write; zero or
                // less goes to the generate-first branch below.
                long fileUpdateTime = ClipsCache.getClipsCacheDate(id);
                if (getCache() == 1 && fileUpdateTime > 0) {
                    // A cacheTime of zero means the existing file never expires and is included as
                    // is.
                    if (getCacheTime() == 0) { // 缓存期内用老页面
                        try {
                            pageContext.include("/cachedir/" + id + ".jsp", true);
                        } catch (ServletException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Age is in whole seconds and the limit is minutes times 60: with the
                        // default 120, a file written 7201 seconds ago (>= 7200) is regenerated.
                        long time = (new Date().getTime() - fileUpdateTime) / 1000; // 获取当前缓存页面已存在时间(秒)
                        if (time >= getCacheTime() * 60) { // 当缓存超过一定时间
                            boolean flag = ClipsCacheConfigUtil.generatorFile(urlAddr, id + ".jsp");
                            try {
                                if (flag) {
                                    ClipsCache.addClipsCache(id, new Date().getTime());// 更新系统时间
                                }
                                // The include runs even when generation failed, so the previous
                                // file is served and its old timestamp makes the next request try
                                // again.
                                pageContext.include("/cachedir/" + id + ".jsp", true);
                            } catch (ServletException e) {
                                e.printStackTrace();
                            }
                        } else { // 当缓存没有超出设置时
                            try {
                                pageContext.include("/cachedir/" + id + ".jsp", true);
                            } catch (ServletException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else { // 没有缓存就直接生产新页面
                    // 生成页面文件
                    boolean flag = ClipsCacheConfigUtil.generatorFile(urlAddr, id + ".jsp");
                    // When cache is not 1 or no timestamp exists, nothing is output unless
                    // generation succeeds; ServletException from any include is only printed,
                    // while IOException leaves doTag.
                    if (flag) { // 设定缓存系统时间
                        try {
                            ClipsCache.addClipsCache(id, new Date().getTime());// 更新系统时间
                            pageContext.include("/cachedir/" + id + ".jsp", true);
                        } catch (ServletException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
