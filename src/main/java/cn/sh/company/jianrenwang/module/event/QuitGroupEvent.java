package cn.sh.company.jianrenwang.module.event;

public class QuitGroupEvent {
}
