/* Stand-in for the maker's com.alibaba.service.spring.BeanFactoryService: bean look-up in the Spring context
 * (written from this repository's callers). */
package com.alibaba.service.spring;

public interface BeanFactoryService {
    /** the bean, or null when no bean has that name. */
    Object getBean(String name);

    /** the bean, or null when no bean has that name. */
    Object getBean(String name, Class type);
}
