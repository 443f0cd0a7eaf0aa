/* Stand-in for the maker's com.alibaba.service.spring.BeanFactoryServiceAware: beans that are handed the
 * BeanFactoryService (written from this repository's callers). */
package com.alibaba.service.spring;

public interface BeanFactoryServiceAware {
    void setBeanFactoryService(BeanFactoryService beanFactoryService);
}
