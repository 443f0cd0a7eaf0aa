/* Stand-in for the maker's Spring-side BeanFactoryService: declared once as a bean in a Spring context, it hands
 * itself to every BeanFactoryServiceAware bean and answers look-ups from the context's BeanFactory
 * (written from this repository's callers). */
package com.alibaba.service.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanPostProcessor;

public class SpringBeanFactoryService implements BeanFactoryService, BeanFactoryAware, BeanPostProcessor {
    private BeanFactory beanFactory;

    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    public Object getBean(String name) {
        try {
            return beanFactory.getBean(name);
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }

    public Object getBean(String name, Class type) {
        try {
            return beanFactory.getBean(name, type);
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }

    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof BeanFactoryServiceAware) {
            ((BeanFactoryServiceAware) bean).setBeanFactoryService(this);
        }
        return bean;
    }

    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }
}
