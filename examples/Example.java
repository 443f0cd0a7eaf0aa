/*
 * Runs each shipped part once in sequence: it creates and reads back a network event through the
 * event Spring context, publishes a uniform event and waits for the listener to receive it, then
 * traces one RPC, prints the newest digest log line and pushes a DRM change to the stat interval.
 * Each context is closed before the next one is started.
 */
import com.alibaba.biz.command.Command;
import com.alibaba.biz.command.CommandSupport;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventContext;
import com.alipay.common.event.UniformEventMessageListener;
import com.alipay.common.event.tbnotify.adapter.UniformEventPublisherAdapter;
import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.tracer.RpcTracer;
import com.alipay.drm.client.DRMClient;
import com.telteza.biz.event.EventFinder;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.domain.EventQuery;
import com.telteza.biz.event.facade.EventFacade;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/** Loads the shipped Spring contexts and uses each part once. Run as README says. */
public class Example {

    public static void main(String[] args) throws Exception {
        // 002_com network events: created through EventFacadeImpl, found again in MariaDB
        ClassPathXmlApplicationContext events = new ClassPathXmlApplicationContext("telteza-event-context.xml");
        // The id is "2088" followed by nanoTime mod 90000000 offset by 10000000; for example a
        // remainder of 12345 gives "208810012345", so a new run normally uses a fresh user.
        String userId = "2088" + (10000000 + System.nanoTime() % 90000000);
        Command command = new CommandSupport("createEventAO");
        // Command parameters hold String arrays, so each single value is wrapped in a one-element
        // array.
        command.getParameters().put("userId", new String[] { userId });
        command.getParameters().put("EVENTNAME", new String[] { "login" });
        command.getParameters().put("clientIp", new String[] { "10.1.2.3" });
        System.out.println("network event created: "
                           + ((EventFacade) events.getBean("eventFacade")).process(command).isSuccess());
        EventQuery query = new EventQuery();
        query.setUserId(userId);
        // The current event carries the same user id and the present time as its occurrence time,
        // and is passed together with the query to getEventChain.
        Event current = new Event();
        current.setUserId(userId);
        current.setGmtOccur(new java.util.Date());
        for (Object found : ((EventFinder) events.getBean("eventFinderMySQL")).getEventChain(current, query)
            .getEvents()) {
            Event event = (Event) found;
            System.out.println("network event found in MariaDB: " + event.getId() + " " + event.getEventName()
                               + " user " + event.getUserId() + " from " + event.getClientIp());
        }
        events.close();

        // 002_com uniform events: published and received on the broker
        final SynchronousQueue<UniformEvent> received = new SynchronousQueue<UniformEvent>();
        GenericApplicationContext uniform = new GenericApplicationContext();
        // The listener is registered as a singleton before the XML is loaded and refresh runs, so
        // it is already in the bean factory when the context starts.
        uniform.getBeanFactory().registerSingleton("uniformEventListener", new UniformEventMessageListener() {
            public void onUniformEvent(UniformEvent event, UniformEventContext context) throws Exception {
                received.put(event);
            }
        });
        new XmlBeanDefinitionReader(uniform).loadBeanDefinitions("classpath:spring/uniform-event.xml");
        uniform.refresh();
        UniformEventPublisherAdapter publisher = uniform.getBean(UniformEventPublisherAdapter.class);
        UniformEvent event = publisher.constructUniformEvent("EC_UNIFORM_EVENT", "TP_UNIFORM_EVENT");
        event.setEventPayload("hello");
        publisher.publishUniformEvent(event);
        // poll waits at most 10 seconds and returns null if no event has been handed over by then.
        UniformEvent got = received.poll(10, TimeUnit.SECONDS);
        System.out.println("uniform event received: " + got.getId() + " " + got.getEventPayload());
        uniform.close();

        // 005_manage TracerDrm started by its context; 004_tracer traces an RPC
        ClassPathXmlApplicationContext manage = new ClassPathXmlApplicationContext("tracer-manage.xml");
        RpcTracer tracer = TracerFactory.getRpcTracer();
        // serverRecv must come before serverReturn, which ends the traced call with a success
        // result so a digest line is written.
        tracer.serverRecv("com.example.HelloFacade:1.0", "hello");
        tracer.serverReturn(RpcTracer.RPC_RESULT_SUCCESS);
        // The log context is set to null before the digest file is read.
        AbstractLogContext.set(null);
        File digest = new File(SofaTracerConfiguration.getLogDir(), TracerLogEnum.RPC_SERVER_DIGEST.getDefaultLogName());
        // The digest file is found by joining the configured log directory with the default RPC
        // server digest log name; its last line is the newest entry.
        List<String> lines = Files.readAllLines(digest.toPath());
        System.out.println("rpc digest line: " + lines.get(lines.size() - 1));
        // The printed interval is read from TracerConfiguration after the DRM update of
        // statCycleTime to "1".
        DRMClient.getInstance().update("com.alipay.common.tracer.manage.TracerDrm", "statCycleTime", "1");
        System.out.println("TracerDrm pushed statCycleTime=1: stat log interval now "
                           + TracerConfiguration.getStatLogInterval() + " s");
        manage.close();
    }
}
