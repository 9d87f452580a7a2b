"""Stand-in for the ICErender renderer, which this project does not rebuild.

Started by stubs/ICErender64.exe. It answers FinalRenderPipe over the three named pipes (FIFOs in
the working directory): it reads the scene Java sends, "renders" an image of the requested size
filled with the background colour, writes it to the output file when asked, and opens a window per
render whose Info, Save and Close buttons send their requests back to Java.
"""
import fcntl
import os
import queue
import struct
import termios
import threading
import time
import tkinter as tk

from PIL import Image

FROM_JAVA = "\\\\.\\pipe\\irndr_fromj035"
TO_JAVA = "\\\\.\\pipe\\irndr_toj035"
TO_JAVA_WINDOWS = "\\\\.\\pipe\\irndr_toj036"
F_GETPIPE_SZ = 1032
PAGE = 4096
# FinalRenderPipe.FRiBeginValues ordinals
IMAGE_WIDTH, IMAGE_HEIGHT, DO_OUTPUT_FILE = 0, 1, 4
FORMATS = {".png": "PNG", ".jpg": "JPEG", ".jpeg": "JPEG"}


class Incomplete(Exception):
    """The command goes on in bytes not read yet."""


def read_until(buf, pos, stops):
    """Text from pos up to the first byte in stops, and the index of that byte."""
    end = pos
    while end < len(buf) and buf[end] not in stops:
        end += 1
    if end >= len(buf):
        raise Incomplete()
    return buf[pos:end].decode("latin-1"), end


def parse_command(buf, pos):
    """Parses name(*s*s?@b,b#n,n$ {f,N,...} ) from pos: (name, strings, bools, numbers, blocks), end."""
    name, pos = read_until(buf, pos, b"(")
    pos += 1
    strings, bools, numbers, blocks = [], [], [], []
    while True:
        if pos >= len(buf):
            raise Incomplete()
        c = buf[pos:pos + 1]
        if c == b")":
            return (name, strings, bools, numbers, blocks), pos + 1
        if c == b"*":
            text, pos = read_until(buf, pos + 1, b"?")
            strings = text.split("*")
            pos += 1
        elif c == b"@":
            text, pos = read_until(buf, pos + 1, b"#$)")
            bools = text.split(",")
        elif c == b"#":
            text, pos = read_until(buf, pos + 1, b"$)")
            numbers = text.split(",")
        elif c == b"$":
            pos += 1
        elif c == b"{":
            # {f,N, then N big-endian floats, then }; the type tag is optional
            pos += 1 if buf[pos + 1:pos + 2].isdigit() else 3
            count, pos = read_until(buf, pos, b",")
            end = pos + 1 + 4 * int(count)
            if end >= len(buf):
                raise Incomplete()
            blocks.append(struct.unpack(">%df" % int(count), buf[pos + 1:end]))
            pos = end + 1
        else:
            pos += 1


class Renderer:
    def __init__(self, gui):
        self.gui = gui
        self.windows = 0
        self.pending = None
        self.width, self.height, self.do_output, self.output = 640, 480, 0, ""
        self.colour = (0.0, 0.0, 0.0)
        self.lights = self.objects = 0
        self.image = None

    def run(self, read_fd, write_fd):
        buf = b""
        while True:
            data = os.read(read_fd, 65536)
            if not data:
                break
            buf += data
            buf = self.handle(buf, write_fd)
        self.gui.put(("quit",))

    def handle(self, buf, write_fd):
        pos = 0
        try:
            while pos < len(buf):
                if buf[pos:pos + 1] == b"[":
                    marker, end = read_until(buf, pos + 1, b"]")
                    pos = end + 1
                    self.marker(marker, write_fd)
                elif buf[pos:pos + 1].isalpha():
                    command, pos = parse_command(buf, pos)
                    self.command(*command)
                else:
                    pos += 1
        except Incomplete:
            pass
        return buf[pos:]

    def marker(self, marker, write_fd):
        if marker != "END":
            self.pending = marker
            if marker == "BEGIN TRANSLATE":
                self.lights = self.objects = 0
            return
        pending, self.pending = self.pending, None
        if pending == "START PLEASE":
            os.write(write_fd, b"[OK START]:[END]")
        elif pending == "SCENE FINISHED":
            os.write(write_fd, b"[SCENE BUILT]:[END]")
        elif pending == "RENDER":
            self.render()
            os.write(write_fd, b"[END]")
        elif pending == "DONE SENDING":
            self.windows += 1
            summary = "%d x %d, %d lights, %d objects, output file: %s" % (
                self.width, self.height, self.lights, self.objects, self.output if self.written() else "none")
            self.gui.put(("window", self.windows, self.image, summary))
            os.write(write_fd, b"[WHICH_WIN]:%d:[END]" % self.windows)

    def command(self, name, strings, bools, numbers, blocks):
        if name == "callFRiBegin":
            self.output = strings[1]
            self.width, self.height = int(blocks[0][IMAGE_WIDTH]), int(blocks[0][IMAGE_HEIGHT])
            self.do_output = int(blocks[0][DO_OUTPUT_FILE])
        elif name == "setupBackground":
            self.colour = tuple(min(1.0, max(0.0, c)) for c in blocks[0][:3])
        elif name == "setupLight":
            self.lights += 1
        elif name == "setupObject":
            self.objects += 1

    def written(self):
        return self.do_output == 1 and os.path.splitext(self.output)[1].lower() in FORMATS

    def render(self):
        rgb = tuple(int(round(c * 255)) for c in self.colour)
        self.image = Image.new("RGB", (self.width, self.height), rgb)
        if self.written():
            self.image.save(self.output, FORMATS[os.path.splitext(self.output)[1].lower()])


class Gui:
    """Render windows; their requests go to Java on the third pipe."""

    def __init__(self, write_fd):
        self.fd = write_fd
        self.events = queue.Queue()
        self.chunks = queue.Queue()
        self.root = tk.Tk()
        self.root.withdraw()
        threading.Thread(target=self.write_chunks, daemon=True).start()

    def put(self, event):
        self.events.put(event)

    def poll(self):
        while not self.events.empty():
            event = self.events.get()
            if event[0] == "quit":
                self.root.destroy()
                return
            self.open_window(*event[1:])
        self.root.after(50, self.poll)

    def open_window(self, n, image, summary):
        win = tk.Toplevel(self.root)
        win.title("ICErender stand-in - window %d" % n)
        scale = max(1, -(-image.width // 640), -(-image.height // 480))
        photo = tk.PhotoImage(width=image.width // scale, height=image.height // scale)
        photo.put("#%02x%02x%02x" % image.getpixel((0, 0)), to=(0, 0, image.width // scale, image.height // scale))
        label = tk.Label(win, image=photo)
        label.image = photo
        label.pack()
        tk.Label(win, text=summary).pack()
        buttons = tk.Frame(win)
        buttons.pack()

        def close():
            self.chunks.put(b"[CLOSE]:%d:[END]:" % n)
            win.destroy()

        tk.Button(buttons, text="Info", command=lambda: self.chunks.put(b"[INFO]:%d:[END]:" % n)).pack(side=tk.LEFT)
        tk.Button(buttons, text="Save", command=lambda: self.save(n, image)).pack(side=tk.LEFT)
        tk.Button(buttons, text="Close", command=close).pack(side=tk.LEFT)
        win.protocol("WM_DELETE_WINDOW", close)

    def save(self, n, image):
        w, h = image.size
        bgr = Image.merge("RGB", image.split()[::-1]).tobytes()
        self.chunks.put(b"[SAVE]:%d:[END]:" % n)
        self.chunks.put(b"[SAVE BEGIN]:%d:%d:[END]:" % (w, h))
        for y in range(h):
            self.chunks.put(b"[SAVE CONT]:0:%d:%d:%d:" % (w - 1, y, y) + bgr[y * w * 3:(y + 1) * w * 3])
        self.chunks.put(b"[SAVE END]:")

    def write_chunks(self):
        # Java takes each read as whole messages, so a chunk is written in one write, and only
        # once the pipe has room for all of it.
        size = fcntl.fcntl(self.fd, F_GETPIPE_SZ)
        while True:
            chunk = self.chunks.get()
            while True:
                unread = struct.unpack("i", fcntl.ioctl(self.fd, termios.FIONREAD, b"\0\0\0\0"))[0]
                if size - unread - 2 * PAGE >= len(chunk):
                    break
                time.sleep(0.0001)
            os.write(self.fd, chunk)


def main():
    read_fd = os.open(FROM_JAVA, os.O_RDONLY)
    write_fd = os.open(TO_JAVA, os.O_WRONLY)
    windows_fd = os.open(TO_JAVA_WINDOWS, os.O_WRONLY)
    gui = Gui(windows_fd)
    threading.Thread(target=Renderer(gui).run, args=(read_fd, write_fd), daemon=True).start()
    gui.root.after(50, gui.poll)
    gui.root.mainloop()


if __name__ == "__main__":
    main()
