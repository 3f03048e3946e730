/*
 * Models a questionnaire question tree as parsed by Gson, with nested types for validation limits,
 * choices, the trigger linking questions, and answers. Gson fills the private fields by their
 * field names, so names such as questionnaire_id must match the JSON keys. Questions nest through
 * children. bindParentLink adds back links to that tree, and getAllChildQuestionIds walks the same
 * tree. Apart from parent, which bindParentLink sets, none of the public fields are assigned
 * anywhere in this class.
 */
package com.syvemex.truspertips.model.heydoc;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HeyDocQuestion implements Serializable {

    private int id;
    private String code;
    private String title;
    private String description;
    private String type;
    /**
     * Typed Object so any JSON value fits. Gson gives numbers as Double, text as String and
     * objects as maps.
     */
    private Object placeholder;
    private Object priority;
    private int questionnaire_id;
    private Validations validations;

    private List<HeyDocQuestionChoice> choices;

    private Trigger trigger;

    /**
     * Can be null when the JSON has no children. The tree walkers below check for both null and
     * empty.
     */
    private List<HeyDocQuestion> children;

    private List<HeyDocQuestionAnswer> answers;

    /**
     * These public fields are not transient, so Gson also reads and writes them under these names.
     */
    public HeyDocQuestionAnswerBean answer;

    /**
     * Set only by bindParentLink. Once it is set, parent and children point at each other in a
     * cycle.
     */
    public HeyDocQuestion parent;
    public boolean isFake;

    public List<HeyDocQuestion> choiceChildrenList;

    public String originalType;

    /**
     * Each call builds a fresh Gson. Malformed JSON makes Gson throw instead of returning null.
     */
    public static HeyDocQuestion objectFromGson(String jsonString) {
        return new Gson().fromJson(jsonString, HeyDocQuestion.class);
    }

    /**
     * The TypeToken keeps the element type, so the list holds HeyDocQuestion objects, not maps.
     */
    public static List<HeyDocQuestion> arrayHeyDocQuestionFromGson(String jsonString) {
        return new Gson().fromJson(jsonString, new TypeToken<ArrayList<HeyDocQuestion>>() {
        }.getType());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(Object placeholder) {
        this.placeholder = placeholder;
    }

    public Object getPriority() {
        return priority;
    }

    public void setPriority(Object priority) {
        this.priority = priority;
    }

    public int getQuestionnaire_id() {
        return questionnaire_id;
    }

    public void setQuestionnaire_id(int questionnaire_id) {
        this.questionnaire_id = questionnaire_id;
    }

    public Validations getValidations() {
        return validations;
    }

    public void setValidations(Validations validations) {
        this.validations = validations;
    }

    public List<HeyDocQuestionChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<HeyDocQuestionChoice> choices) {
        this.choices = choices;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    public List<HeyDocQuestion> getChildren() {
        return children;
    }

    public void setChildren(List<HeyDocQuestion> children) {
        this.children = children;
    }

    public List<HeyDocQuestionAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<HeyDocQuestionAnswer> answers) {
        this.answers = answers;
    }

    /**
     * The literal is the receiver, so a null type gives false. Case is ignored.
     */
    public boolean isCheckBoxType() {
        return "checkbox".equalsIgnoreCase(type);
    }

    public boolean isRadioType() {
        return "radio".equalsIgnoreCase(type);
    }

    public boolean isChoiceType() {
        return isRadioType() || isCheckBoxType();
    }

    public boolean isTextareaType() {
        return "textarea".equalsIgnoreCase(type);
    }

    /**
     * Needs both the textarea type and the eligibility code. A radio question coded eligibility
     * does not qualify.
     */
    public boolean isEligibilityType() {
        return isTextareaType() && "eligibility".equalsIgnoreCase(code);
    }

    /**
     * Checks the code only, so a question of any type coded pregnancy matches.
     */
    public boolean isPregnancyType() {
        return "pregnancy".equalsIgnoreCase(code);
    }

    /**
     * 0 stands for "no trigger", so a trigger whose choice id is 0 reads the same as none.
     */
    public int getTriggerChoiceId() {
        return trigger != null ? trigger.getQnr_choice_id() : 0;
    }

    /**
     * Sets each descendant's parent to its direct parent, recursing depth first. A null or empty
     * children list ends a branch. Run it after parsing, since nothing else here fills parent.
     */
    public void bindParentLink() {
        if (children != null && !children.isEmpty()) {
            for (HeyDocQuestion child : children) {
                child.parent = this;
                child.bindParentLink();
            }
        }
    }

    /**
     * Appends descendant ids to result in depth-first preorder and returns the list it filled;
     * this question's own id is left out. Passing null starts a new list. For example, children A
     * (with child B) and C give [A, B, C]. Nothing removes repeated ids.
     */
    public List<Integer> getAllChildQuestionIds(List<Integer> result) {
        if (result == null) {
            result = new ArrayList<>();
        }
        if (children != null && !children.isEmpty()) {
            for (HeyDocQuestion child : children) {
                result.add(child.getId());
                child.getAllChildQuestionIds(result);
            }
        }
        return result;
    }

    /**
     * Validation limits for one question. The limit fields are typed Object, so any JSON value can
     * land there.
     */
    public static class Validations implements Serializable {

        private int id;
        private int required;
        private Object minlength;
        private Object maxlength;
        private Object min;
        private Object max;
        private Object pattern;
        private int qnr_question_id;

        public static Validations objectFromGson(String jsonString) {
            return new Gson().fromJson(jsonString, Validations.class);
        }

        /**
         * Same pattern as the question parsers: a fresh Gson per call and a TypeToken for the
         * element type.
         */
        public static List<Validations> arrayValidationsFromGson(String jsonString) {
            return new Gson().fromJson(jsonString, new TypeToken<ArrayList<Validations>>() {
            }.getType());
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRequired() {
            return required;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public Object getMinlength() {
            return minlength;
        }

        public void setMinlength(Object minlength) {
            this.minlength = minlength;
        }

        public Object getMaxlength() {
            return maxlength;
        }

        public void setMaxlength(Object maxlength) {
            this.maxlength = maxlength;
        }

        public Object getMin() {
            return min;
        }

        public void setMin(Object min) {
            this.min = min;
        }

        public Object getMax() {
            return max;
        }

        public void setMax(Object max) {
            this.max = max;
        }

        public Object getPattern() {
            return pattern;
        }

        public void setPattern(Object pattern) {
            this.pattern = pattern;
        }

        public int getQnr_question_id() {
            return qnr_question_id;
        }

        public void setQnr_question_id(int qnr_question_id) {
            this.qnr_question_id = qnr_question_id;
        }
    }

    /**
     * One option of a choice question. Because it has no no-argument constructor, Gson builds
     * parsed instances without running this constructor, so the constructor only affects choices
     * built in code.
     */
    public static class HeyDocQuestionChoice implements Serializable {
        public HeyDocQuestionChoice(int id, String label) {
            this.id = id;
            this.label = label;
        }

        private int id;
        private String label;
        private Object description;
        private Object hint;
        /**
         * exclusive, silent and warning_level stay plain ints as they come from JSON. A missing
         * key leaves 0.
         */
        private int exclusive;
        private int silent;
        private Object priority;
        private int warning_level;

        public static HeyDocQuestionChoice objectFromGson(String jsonString) {
            return new Gson().fromJson(jsonString, HeyDocQuestionChoice.class);
        }

        public static List<HeyDocQuestionChoice> arrayChoicesFromGson(String jsonString) {
            return new Gson().fromJson(jsonString, new TypeToken<ArrayList<HeyDocQuestionChoice>>() {
            }.getType());
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Object getDescription() {
            return description;
        }

        public void setDescription(Object description) {
            this.description = description;
        }

        public Object getHint() {
            return hint;
        }

        public void setHint(Object hint) {
            this.hint = hint;
        }

        public int getExclusive() {
            return exclusive;
        }

        public void setExclusive(int exclusive) {
            this.exclusive = exclusive;
        }

        public int getSilent() {
            return silent;
        }

        public void setSilent(int silent) {
            this.silent = silent;
        }

        public Object getPriority() {
            return priority;
        }

        public void setPriority(Object priority) {
            this.priority = priority;
        }

        public int getWarning_level() {
            return warning_level;
        }

        public void setWarning_level(int warning_level) {
            this.warning_level = warning_level;
        }
    }

    /**
     * Holds a parent question id, a child question id and a choice id. getTriggerChoiceId in
     * HeyDocQuestion reads the choice id.
     */
    public static class Trigger implements Serializable {

        private int id;
        private int parent_question_id;
        private int child_question_id;
        private int qnr_choice_id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getParent_question_id() {
            return parent_question_id;
        }

        public void setParent_question_id(int parent_question_id) {
            this.parent_question_id = parent_question_id;
        }

        public int getChild_question_id() {
            return child_question_id;
        }

        public void setChild_question_id(int child_question_id) {
            this.child_question_id = child_question_id;
        }

        public int getQnr_choice_id() {
            return qnr_choice_id;
        }

        public void setQnr_choice_id(int qnr_choice_id) {
            this.qnr_choice_id = qnr_choice_id;
        }

        /**
         * Sets only the choice id and leaves the question ids at 0. Gson does not run this
         * constructor when parsing.
         */
        public Trigger(int qnr_choice_id) {
            this.qnr_choice_id = qnr_choice_id;
        }
    }

    /**
     * One answer record. It has the same fields as a choice, minus the description, plus a
     * conditions list.
     */
    public static class HeyDocQuestionAnswer implements Serializable {

        private int id;
        private String label;
        private Object hint;
        private int exclusive;
        private int silent;
        private Object priority;
        private int warning_level;
        /**
         * Wildcard list. With no element type given, Gson fills it with its generic values: maps,
         * lists, strings or Doubles.
         */
        private List<?> conditions;

        public static HeyDocQuestionAnswer objectFromGson(String jsonString) {
            return new Gson().fromJson(jsonString, HeyDocQuestionAnswer.class);
        }

        public static List<HeyDocQuestionAnswer> arrayHeyDocQuestionAnswerFromGson(String jsonString) {
            return new Gson().fromJson(jsonString, new TypeToken<ArrayList<HeyDocQuestionAnswer>>() {
            }.getType());
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getWarning_level() {
            return warning_level;
        }

        public void setWarning_level(int warning_level) {
            this.warning_level = warning_level;
        }

        public int getExclusive() {
            return exclusive;
        }

        public void setExclusive(int exclusive) {
            this.exclusive = exclusive;
        }

        public int getSilent() {
            return silent;
        }

        public void setSilent(int silent) {
            this.silent = silent;
        }

        public Object getPriority() {
            return priority;
        }

        public void setPriority(Object priority) {
            this.priority = priority;
        }

        public Object getHint() {
            return hint;
        }

        public void setHint(Object hint) {
            this.hint = hint;
        }

        public List<?> getConditions() {
            return conditions;
        }

        public void setConditions(List<?> conditions) {
            this.conditions = conditions;
        }
    }
}
