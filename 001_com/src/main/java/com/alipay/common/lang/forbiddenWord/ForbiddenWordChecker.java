/*
 * Holds forbidden-word regex rules in a set shared by every instance and tells callers whether a
 * string hits any of them. Spring injects the resource list and the parser through the setters,
 * then calls afterPropertiesSet, which runs load only while the static flag is still false. load
 * streams each resource through the parser, and the callback keeps a pattern only when it is
 * non-null, valid and not already held. forbiddenWordCheck then scans that set.
 */
package com.alipay.common.lang.forbiddenWord;

import java.io.InputStream;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.input.XmlStreamReader;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

public class ForbiddenWordChecker implements InitializingBean {

    private Log                  logger                       = LogFactory
                                                                  .getLog(ForbiddenWordChecker.class);
    private static final Set<ForbiddenWordPattern>   patternSet  = new HashSet<ForbiddenWordPattern>();
    private Resource[]           configs                      = new Resource[0];
    private ForbiddenWordPatternXargParser forbiddenWordPatternXargParser;
    private static Boolean       loadFlag                     = false;

    /**
     * Returns false as soon as one pattern is found inside word and true when none is, so an empty
     * set lets every string through.
     */
    public static boolean forbiddenWordCheck(String word) {
        for (ForbiddenWordPattern each : patternSet) {
            if (each.matches(word)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public void load() throws Exception {
        if (logger.isInfoEnabled()) {
            logger.info("开始加载交易违禁词规则");
        }
        for (Resource eachConfig : configs) {
            InputStream fis = eachConfig.getInputStream();
            try {
                // XmlStreamReader picks the character encoding from the stream's BOM or XML
                // declaration, so each config file can declare its own encoding.
                Reader reader = new XmlStreamReader(fis);
                forbiddenWordPatternXargParser.parse(reader, new ForbiddenWordPatternCallback() {

                    @Override
                    public void onPattern(ForbiddenWordPattern pattern) {
                        if (null == pattern || !pattern.isValid()) {
                            return;
                        }
                        // Patterns compare by their source text, so a rule repeated across config
                        // files is stored once.
                        if (patternSet.contains(pattern)) {
                            return;
                        }
                        patternSet.add(pattern);
                    }
                });
            } finally {
                fis.close();
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("共加载[" + patternSet.size() + "]条交易违禁词规则.");
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        synchronized (loadFlag) {
            if (loadFlag) {
                return;
            }
            load();
            loadFlag = true;
        }

    }

    public void setConfigs(Resource[] configs) {
        this.configs = configs;
    }

    public void setForbiddenWordPatternXargParser(ForbiddenWordPatternXargParser forbiddenWordPatternXargParser) {
        this.forbiddenWordPatternXargParser = forbiddenWordPatternXargParser;
    }
}
